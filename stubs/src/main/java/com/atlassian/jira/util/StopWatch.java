// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.util;

/** Measures elapsed milliseconds since the last interval and since creation. */
public class StopWatch {
  private final long start = System.currentTimeMillis();
  private long last = start;

  public long getIntervalTime() {
    long now = System.currentTimeMillis();
    long interval = now - last;
    last = now;
    return interval;
  }

  public long getTotalTime() {
    return System.currentTimeMillis() - start;
  }
}
