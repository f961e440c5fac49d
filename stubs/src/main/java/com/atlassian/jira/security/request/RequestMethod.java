// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.security.request;

public enum RequestMethod {
  GET, POST, PUT, DELETE, HEAD, OPTIONS
}
