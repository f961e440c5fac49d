// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.extras.api;

public enum LicenseType {
  ACADEMIC, COMMERCIAL, COMMUNITY, DEMONSTRATION, DEVELOPER, NON_PROFIT, OPEN_SOURCE, PERSONAL, STARTER, HOSTED, TESTING
}
