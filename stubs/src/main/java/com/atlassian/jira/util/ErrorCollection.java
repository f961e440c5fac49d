// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.util;

import java.util.Collection;
import java.util.Map;

public interface ErrorCollection {
  void addError(String field, String message);

  void addErrorMessage(String message);

  void addErrors(Map<String, String> errors);

  void addErrorMessages(Collection<String> messages);

  void addErrorCollection(ErrorCollection errors);

  Map<String, String> getErrors();

  Collection<String> getErrorMessages();

  void setErrorMessages(Collection<String> messages);

  boolean hasAnyErrors();
}
