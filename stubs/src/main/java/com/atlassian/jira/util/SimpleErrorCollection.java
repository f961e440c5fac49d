// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleErrorCollection implements ErrorCollection {
  private final Map<String, String> errors = new LinkedHashMap<>();
  private final List<String> errorMessages = new ArrayList<>();

  @Override
  public void addError(String field, String message) {
    errors.put(field, message);
  }

  @Override
  public void addErrorMessage(String message) {
    errorMessages.add(message);
  }

  @Override
  public void addErrors(Map<String, String> errors) {
    this.errors.putAll(errors);
  }

  @Override
  public void addErrorMessages(Collection<String> messages) {
    errorMessages.addAll(messages);
  }

  @Override
  public void addErrorCollection(ErrorCollection errors) {
    addErrors(errors.getErrors());
    addErrorMessages(errors.getErrorMessages());
  }

  @Override
  public Map<String, String> getErrors() {
    return errors;
  }

  @Override
  public Collection<String> getErrorMessages() {
    return errorMessages;
  }

  @Override
  public void setErrorMessages(Collection<String> messages) {
    errorMessages.clear();
    errorMessages.addAll(messages);
  }

  @Override
  public boolean hasAnyErrors() {
    return !errors.isEmpty() || !errorMessages.isEmpty();
  }

  @Override
  public String toString() {
    return "Errors: " + errors + ", Error Messages: " + errorMessages;
  }
}
