// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.bc.user.search;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

/** Searches users by name, display name and e-mail. */
public interface UserSearchService {
  boolean canShowEmailAddresses(JiraServiceContext jiraServiceContext);

  boolean canPerformAjaxSearch(JiraServiceContext jiraServiceContext);

  boolean canPerformAjaxSearch(ApplicationUser user);

  List<ApplicationUser> findUsers(JiraServiceContext jiraServiceContext, String query);

  List<ApplicationUser> findUsersAllowEmptyQuery(JiraServiceContext jiraServiceContext, String query);

  List<ApplicationUser> findUsers(String query, UserSearchParams userSearchParams);

  List<ApplicationUser> findUsers(String nameQuery, String emailQuery, UserSearchParams userSearchParams);

  Iterable<ApplicationUser> findUsersByFullName(String fullName);

  Iterable<ApplicationUser> findUsersByEmail(String email);

  Iterable<String> findUserKeysByFullName(String fullName);

  Iterable<String> findUserKeysByEmail(String email);

  boolean userMatches(ApplicationUser user, UserSearchParams userSearchParams);

  List<String> findUserNames(String query, UserSearchParams userSearchParams);

  List<String> findUserNames(String nameQuery, String emailQuery, UserSearchParams userSearchParams);

  List<ApplicationUser> filterUsers(List<ApplicationUser> users, String nameQuery, String emailQuery, UserSearchParams userSearchParams);

  List<ApplicationUser> findTopAssignableUsers(String searchName, UserSearchIssueContext context, int topN);

  List<ApplicationUser> findTopMentionableUsers(String searchName, UserSearchIssueContext context, int topN);

  List<ApplicationUser> findTopWatcherUsers(String searchName, UserSearchIssueContext context, int topN);

  List<ApplicationUser> findTopUsers(String searchName, UserSearchIssueContext context, int topN, ProjectPermissionKey permission);

  List<ApplicationUser> findTopUsers(String searchName, UserSearchIssueContext context, int topN, ProjectPermissionKey permission,
      boolean forceReporterAndAssignee);
}
