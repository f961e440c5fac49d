// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.fields.config.FieldConfig;

public interface FieldConfigManager {
  FieldConfig getFieldConfig(Long configId);
}
