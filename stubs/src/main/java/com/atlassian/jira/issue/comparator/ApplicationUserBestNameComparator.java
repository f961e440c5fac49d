// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.issue.comparator;

import com.atlassian.jira.user.ApplicationUser;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/** Orders users by display name in the given language, then by user name. */
public class ApplicationUserBestNameComparator implements Comparator<ApplicationUser> {
  private final Collator collator;

  public ApplicationUserBestNameComparator(Locale locale) {
    collator = Collator.getInstance(locale);
  }

  @Override
  public int compare(ApplicationUser user1, ApplicationUser user2) {
    int byDisplayName = collator.compare(String.valueOf(user1.getDisplayName()), String.valueOf(user2.getDisplayName()));
    return byDisplayName != 0 ? byDisplayName : user1.getName().compareTo(user2.getName());
  }
}
