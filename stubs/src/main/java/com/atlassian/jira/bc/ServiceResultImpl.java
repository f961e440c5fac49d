// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;

/** A service's result: valid when its errors are empty. */
public class ServiceResultImpl {
  private final ErrorCollection errorCollection;

  public ServiceResultImpl(ErrorCollection errorCollection) {
    this.errorCollection = errorCollection;
  }

  public boolean isValid() {
    return !errorCollection.hasAnyErrors();
  }

  public ErrorCollection getErrorCollection() {
    return errorCollection;
  }
}
