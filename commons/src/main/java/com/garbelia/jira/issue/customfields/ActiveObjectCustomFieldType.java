/*
 * Declares one method returning a String name, which implementing custom field types must supply.
 */
package com.garbelia.jira.issue.customfields;

public interface ActiveObjectCustomFieldType {
  public String getActiveObjectCriteriaIdName();
}
