// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface UserManager {
  ApplicationUser getUserByName(String userName);

  Collection<ApplicationUser> getAllUsers();
}
