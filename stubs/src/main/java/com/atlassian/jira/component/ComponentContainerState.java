// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.component;

public interface ComponentContainerState {
  boolean isComponentsRegistered();

  boolean isContainerInitialised();

  boolean isPluginSystemStarted();

  boolean isStarted();
}
