// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue.fields.config;

import java.util.Map;

public interface FieldConfigScheme {
  /** The scheme's field configs by issue type id (or "" for all issue types). */
  Map<String, FieldConfig> getConfigs();
}
