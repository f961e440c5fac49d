// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.util.Locale;

public interface JiraAuthenticationContext {
  ApplicationUser getLoggedInUser();

  /** The logged-in user, by its older name. */
  default ApplicationUser getUser() {
    return getLoggedInUser();
  }

  boolean isLoggedInUser();

  I18nHelper getI18nHelper();

  Locale getLocale();
}
