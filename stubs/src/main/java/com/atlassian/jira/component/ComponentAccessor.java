// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.component;

import com.atlassian.jira.event.ListenerManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.service.ServiceManager;
import com.atlassian.plugin.PluginAccessor;

import standin.Host;

/** Looks components up in the stand-in host: Jira's own services and the public components of enabled plug-ins. */
public final class ComponentAccessor {
  private ComponentAccessor() {
  }

  public static <T> T getComponent(Class<T> type) {
    return Host.get().component(type);
  }

  public static <T> T getComponentOfType(Class<T> type) {
    return Host.get().component(type);
  }

  public static <T> T getOSGiComponentInstanceOfType(Class<T> type) {
    return Host.get().component(type);
  }

  public static JiraAuthenticationContext getJiraAuthenticationContext() {
    return getComponent(JiraAuthenticationContext.class);
  }

  public static ServiceManager getServiceManager() {
    return getComponent(ServiceManager.class);
  }

  public static ListenerManager getListenerManager() {
    return getComponent(ListenerManager.class);
  }

  public static FieldManager getFieldManager() {
    return getComponent(FieldManager.class);
  }

  public static PluginAccessor getPluginAccessor() {
    return getComponent(PluginAccessor.class);
  }
}
