// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.fields.ConfigurableField;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;

import java.util.List;

public interface FieldConfigSchemeManager {
  List<FieldConfigScheme> getConfigSchemesForField(ConfigurableField field);
}
