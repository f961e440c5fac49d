// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.core.util;

public class InvalidDurationException extends Exception {
  public InvalidDurationException(String message) {
    super(message);
  }
}
