// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.application.api;

public final class ApplicationKey {
  private final String key;

  private ApplicationKey(String key) {
    this.key = key;
  }

  public static ApplicationKey valueOf(String key) {
    return new ApplicationKey(key);
  }

  public String value() {
    return key;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ApplicationKey && ((ApplicationKey) o).key.equals(key);
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return key;
  }
}
