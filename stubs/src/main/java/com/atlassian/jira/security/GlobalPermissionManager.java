// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

public interface GlobalPermissionManager {
  boolean hasPermission(GlobalPermissionKey permissionKey, ApplicationUser user);
}
