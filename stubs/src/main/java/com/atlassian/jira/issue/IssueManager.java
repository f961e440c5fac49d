// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue;

public interface IssueManager {
  MutableIssue getIssueObject(Long id);
}
