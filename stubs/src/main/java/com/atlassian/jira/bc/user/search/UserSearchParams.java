// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.bc.user.search;

/** What a user search returns: whether an empty query lists users, and active and inactive ones. */
public class UserSearchParams {
  public static final UserSearchParams ACTIVE_USERS_IGNORE_EMPTY_QUERY = new UserSearchParams(false, true, false);
  public static final UserSearchParams ACTIVE_USERS_ALLOW_EMPTY_QUERY = new UserSearchParams(true, true, false);

  private final boolean allowEmptyQuery;
  private final boolean includeActive;
  private final boolean includeInactive;

  public UserSearchParams(boolean allowEmptyQuery, boolean includeActive, boolean includeInactive) {
    this.allowEmptyQuery = allowEmptyQuery;
    this.includeActive = includeActive;
    this.includeInactive = includeInactive;
  }

  public boolean allowEmptyQuery() {
    return allowEmptyQuery;
  }

  public boolean includeActive() {
    return includeActive;
  }

  public boolean includeInactive() {
    return includeInactive;
  }
}
