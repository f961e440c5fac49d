// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue.fields.layout.field;

/** A field as placed in a field layout. */
public interface FieldLayoutItem {
}
