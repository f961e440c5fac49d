// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.upgrade;

/** A Jira upgrade task. */
public interface UpgradeTask {
  int getBuildNumber();

  String getShortDescription();

  void doUpgrade(boolean setupMode) throws Exception;
}
