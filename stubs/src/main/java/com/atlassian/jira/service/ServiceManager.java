// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.service;

public interface ServiceManager {
  void refreshAll();
}
