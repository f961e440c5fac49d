// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue.fields;

import java.util.Set;

public interface FieldManager {
  Field getField(String id);

  Set<Field> getSystemSearchableFields();
}
