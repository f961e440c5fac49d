// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public interface Issue {
  Long getId();

  Project getProjectObject();

  ApplicationUser getReporter();

  ApplicationUser getAssignee();
}
