// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.project;

public interface Project {
  Long getId();

  String getKey();

  String getName();
}
