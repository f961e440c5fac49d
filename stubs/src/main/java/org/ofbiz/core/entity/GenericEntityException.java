// Stand-in for OfBiz's entity API as Jira ships it (not OfBiz): only the members the plug-ins call.
package org.ofbiz.core.entity;

public class GenericEntityException extends Exception {
  public GenericEntityException(String message) {
    super(message);
  }
}
