// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.web.action.admin.user;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigManager;
import com.atlassian.jira.plugin.webresource.JiraWebResourceManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserFilterManager;
import com.atlassian.jira.util.EmailFormatter;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.jira.web.bean.UserPickerFilter;

import java.util.List;

import webwork.action.ActionContext;

/** Jira's user picker pop-up: lists the users of its filter, kept in the session. */
public class UserPickerBrowser extends JiraWebActionSupport {
  public static final String USER_PICKER_FILTER = "jira.userpicker.filter";
  private final FieldConfigManager fieldConfigManager;
  private final PermissionManager permissionManager;
  private final UserFilterManager userFilterManager;
  private final UserSearchService userSearchService;
  private final ApplicationProperties applicationProperties;

  /**
   * This stub drops the emailFormatter, groupManager and jiraWebResourceManager arguments, unlike
   * Jira's class, which keeps them.
   */
  public UserPickerBrowser(EmailFormatter emailFormatter, FieldConfigManager fieldConfigManager, GroupManager groupManager,
      PermissionManager permissionManager, UserFilterManager userFilterManager, UserSearchService userSearchService,
      JiraWebResourceManager jiraWebResourceManager, ApplicationProperties applicationProperties) {
    this.fieldConfigManager = fieldConfigManager;
    this.permissionManager = permissionManager;
    this.userFilterManager = userFilterManager;
    this.userSearchService = userSearchService;
    this.applicationProperties = applicationProperties;
  }

  public void resetPager() {
    ActionContext.getSession().put(USER_PICKER_FILTER, null);
  }

  public UserPickerFilter getFilter() {
    UserPickerFilter filter = (UserPickerFilter) ActionContext.getSession().get(USER_PICKER_FILTER);
    if (filter == null) {
      filter = new UserPickerFilter(fieldConfigManager, new JiraServiceContextImpl(getLoggedInUser()), permissionManager, userFilterManager,
          userSearchService, applicationProperties);
      ActionContext.getSession().put(USER_PICKER_FILTER, filter);
    }
    return filter;
  }

  /** The users of the filter. */
  public List<ApplicationUser> getUsers() {
    return getFilter().getFilteredUsers();
  }
}
