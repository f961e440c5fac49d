// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.bc.user.search;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;

/** The issue, or the project, a user search is made for. */
public interface UserSearchIssueContext {
  Issue getIssue();

  Project getProject();
}
