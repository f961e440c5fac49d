// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.extras.api;

public enum Product {
  JIRA
}
