// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.security;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

public interface PermissionManager {
  boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user);

  boolean hasPermission(ProjectPermissionKey permissionKey, Issue issue, ApplicationUser user);
}
