// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue.customfields.impl;

/** A stored value that cannot be read back. */
public class FieldValidationException extends IllegalArgumentException {
  private static final long serialVersionUID = 1L;
}
