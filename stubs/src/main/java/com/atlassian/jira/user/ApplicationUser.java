// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.user;

public interface ApplicationUser {
  String getKey();

  String getName();

  String getUsername();

  String getDisplayName();

  String getEmailAddress();

  boolean isActive();
}
