// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.customfields.CustomFieldType;

public interface CustomField extends ConfigurableField {
  Long getIdAsLong();

  CustomFieldType<?, ?> getCustomFieldType();
}
