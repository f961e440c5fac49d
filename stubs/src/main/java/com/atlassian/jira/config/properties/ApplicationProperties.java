// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.config.properties;

public interface ApplicationProperties {
  /** The stored value of the key, else its default. */
  String getDefaultBackedString(String key);
}
