// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.bc;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;

/** Who calls a service, and where its errors go. */
public interface JiraServiceContext {
  ApplicationUser getLoggedInApplicationUser();

  ErrorCollection getErrorCollection();

  I18nHelper getI18nBean();
}
