// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.rest.v1.util;

public final class CacheControl {
  /** Tells the client not to cache the answer. */
  public static final jakarta.ws.rs.core.CacheControl NO_CACHE = com.atlassian.jira.rest.api.http.CacheControl.never();

  private CacheControl() {
  }
}
