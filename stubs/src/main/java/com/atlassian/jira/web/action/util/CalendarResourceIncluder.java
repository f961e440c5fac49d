// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.web.action.util;

import java.util.Locale;

/** Asks for the calendar's resources in a language; the stand-in page has none to include. */
public class CalendarResourceIncluder {
  public void includeForLocale(Locale locale) {
  }
}
