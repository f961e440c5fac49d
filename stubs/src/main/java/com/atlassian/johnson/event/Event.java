// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.johnson.event;

/** An event that Johnson shows on Jira's error page. */
public class Event {
  private final String description;

  public Event(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
