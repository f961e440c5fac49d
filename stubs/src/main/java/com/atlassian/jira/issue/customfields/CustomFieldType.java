// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue.customfields;

/** The type of a custom field; T is its value type, S the type of one value. */
public interface CustomFieldType<T, S> {
  String getKey();
}
