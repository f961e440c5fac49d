// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.avatar;

public interface Avatar {
  /** Avatar sizes. */
  enum Size {
    SMALL, MEDIUM, LARGE
  }
}
