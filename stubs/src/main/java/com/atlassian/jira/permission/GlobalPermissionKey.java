// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.permission;

public final class GlobalPermissionKey {
  public static final GlobalPermissionKey ADMINISTER = new GlobalPermissionKey("ADMINISTER");
  public static final GlobalPermissionKey SYSTEM_ADMIN = new GlobalPermissionKey("SYSTEM_ADMIN");
  public static final GlobalPermissionKey USER_PICKER = new GlobalPermissionKey("USER_PICKER");

  private final String key;

  private GlobalPermissionKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  @Override
  public String toString() {
    return key;
  }
}
