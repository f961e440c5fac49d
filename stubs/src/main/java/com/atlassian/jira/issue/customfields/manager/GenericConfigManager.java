// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue.customfields.manager;

/** Stores configuration objects by data type and key. */
public interface GenericConfigManager {
  void update(String dataType, String key, Object obj);

  Object retrieve(String dataType, String key);

  void remove(String dataType, String key);
}
