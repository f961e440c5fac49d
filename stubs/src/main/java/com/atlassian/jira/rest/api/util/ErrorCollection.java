// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.rest.api.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The body of a REST error answer: messages, field errors and an optional status. */
public class ErrorCollection {
  private final List<String> errorMessages = new ArrayList<>();
  private final Map<String, String> errors = new LinkedHashMap<>();
  private Integer status;

  public static ErrorCollection of(String... messages) {
    ErrorCollection collection = new ErrorCollection();
    collection.errorMessages.addAll(Arrays.asList(messages));
    return collection;
  }

  public static ErrorCollection of(com.atlassian.jira.util.ErrorCollection errors) {
    ErrorCollection collection = new ErrorCollection();
    collection.errorMessages.addAll(errors.getErrorMessages());
    collection.errors.putAll(errors.getErrors());
    return collection;
  }

  public ErrorCollection addErrorMessage(String message) {
    errorMessages.add(message);
    return this;
  }

  public ErrorCollection addError(String field, String message) {
    errors.put(field, message);
    return this;
  }

  public ErrorCollection status(Integer status) {
    this.status = status;
    return this;
  }

  public Integer getStatus() {
    return status;
  }

  public List<String> getErrorMessages() {
    return errorMessages;
  }

  public Map<String, String> getErrors() {
    return errors;
  }

  public boolean hasAnyErrors() {
    return !errorMessages.isEmpty() || !errors.isEmpty();
  }
}
