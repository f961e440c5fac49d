// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.security.roles;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Set;

/** The actors of a role in a project: users named directly and members of the groups named. */
public interface ProjectRoleActors {
  Set<ApplicationUser> getUsers();

  boolean contains(ApplicationUser user);
}
