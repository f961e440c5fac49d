// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.security.roles;

public interface ProjectRole {
  Long getId();

  String getName();

  String getDescription();
}
