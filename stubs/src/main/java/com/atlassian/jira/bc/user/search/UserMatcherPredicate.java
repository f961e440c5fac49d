// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.bc.user.search;

import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Predicate;

import java.util.Locale;

/**
 * Matches a user whose name, display name, a word of the display name or (when allowed) e-mail
 * starts with the query, ignoring case; an empty query matches every user.
 */
public class UserMatcherPredicate implements Predicate<ApplicationUser> {
  private final String query;
  private final boolean canMatchEmail;

  public UserMatcherPredicate(String query, boolean canMatchEmail) {
    this.query = query.toLowerCase(Locale.ROOT).trim();
    this.canMatchEmail = canMatchEmail;
  }

  @Override
  public boolean apply(ApplicationUser user) {
    if (starts(user.getName()) || starts(user.getDisplayName()) || (canMatchEmail && starts(user.getEmailAddress()))) {
      return true;
    }
    if (user.getDisplayName() != null) {
      for (String word : user.getDisplayName().split("\\s+")) {
        if (starts(word)) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean starts(String value) {
    return value != null && value.toLowerCase(Locale.ROOT).startsWith(query);
  }
}
