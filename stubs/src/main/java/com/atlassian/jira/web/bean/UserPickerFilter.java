// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.web.bean;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.user.search.UserSearchParams;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserFilterManager;

import java.util.List;

/** The filter of the user picker browser, kept in the session: the users whose name starts with nameFilter. */
public class UserPickerFilter {
  protected final JiraServiceContext jiraServiceContext;
  protected final UserSearchService userSearchService;
  private String nameFilter;

  public UserPickerFilter(FieldConfigManager fieldConfigManager, JiraServiceContext jiraServiceContext, PermissionManager permissionManager,
      UserFilterManager userFilterManager, UserSearchService userSearchService, ApplicationProperties applicationProperties) {
    this.jiraServiceContext = jiraServiceContext;
    this.userSearchService = userSearchService;
  }

  public String getNameFilter() {
    return nameFilter;
  }

  public void setNameFilter(String nameFilter) {
    this.nameFilter = nameFilter;
  }

  public List<ApplicationUser> getFilteredUsers() {
    return userSearchService.findUsers(nameFilter == null ? "" : nameFilter, UserSearchParams.ACTIVE_USERS_ALLOW_EMPTY_QUERY);
  }
}
