// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;

/** An item shown on a custom field's configure page. */
public interface FieldConfigItemType {
  String getDisplayName();

  String getDisplayNameKey();

  String getViewHtml(FieldConfig fieldConfig, FieldLayoutItem fieldLayoutItem);

  String getObjectKey();

  Object getConfigurationObject(Issue issue, FieldConfig config);

  String getBaseEditUrl();
}
