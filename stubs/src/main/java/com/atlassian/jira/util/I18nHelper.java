// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Locale;

public interface I18nHelper {
  String getText(String key);

  String getText(String key, Object... parameters);

  Locale getLocale();

  /** Builds the helper of a user, in the user's language. */
  interface BeanFactory {
    I18nHelper getInstance(ApplicationUser user);

    I18nHelper getInstance(Locale locale);
  }
}
