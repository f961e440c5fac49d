// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.List;

public interface CustomFieldManager {
  List<CustomField> getCustomFieldObjects();

  CustomField getCustomFieldObject(Long id);

  CustomField getCustomFieldObject(String id);

  /** Reloads the custom fields from their stored rows. */
  void refresh();
}
