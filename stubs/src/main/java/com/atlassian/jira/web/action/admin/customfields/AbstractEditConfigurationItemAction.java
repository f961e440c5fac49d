// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.web.action.admin.customfields;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigManager;
import com.atlassian.jira.web.action.JiraWebActionSupport;

/** Jira's base of the actions editing one item of a custom field's configuration, named by fieldConfigId. */
public abstract class AbstractEditConfigurationItemAction extends JiraWebActionSupport {
  protected final ManagedConfigurationItemService managedConfigurationItemService;
  private Long fieldConfigId;

  protected AbstractEditConfigurationItemAction(ManagedConfigurationItemService managedConfigurationItemService) {
    this.managedConfigurationItemService = managedConfigurationItemService;
  }

  public Long getFieldConfigId() {
    return fieldConfigId;
  }

  public void setFieldConfigId(Long fieldConfigId) {
    this.fieldConfigId = fieldConfigId;
  }

  public FieldConfig getFieldConfig() {
    return ComponentAccessor.getComponent(FieldConfigManager.class).getFieldConfig(fieldConfigId);
  }
}
