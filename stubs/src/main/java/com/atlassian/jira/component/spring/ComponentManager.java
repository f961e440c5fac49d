// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.component.spring;

import com.atlassian.jira.component.ComponentContainerState;

import java.util.Collection;

import standin.Host;

/** Jira's component container, as far as the plug-ins ask it. */
public final class ComponentManager {
  private static final ComponentManager INSTANCE = new ComponentManager();

  private ComponentManager() {
  }

  public static ComponentManager getInstance() {
    return INSTANCE;
  }

  /** A new instance of the class, its constructor arguments taken from the host's components. */
  public <T> T loadComponent(Class<T> type, Collection<Object> hints) {
    // Ignores the given objects; Jira's also takes constructor arguments from them.
    return Host.get().context.getAutowireCapableBeanFactory().createBean(type);
  }

  public ComponentContainerState getState() {
    final boolean started = Host.get().frameworkStarted;
    return new ComponentContainerState() {
      @Override
      public boolean isComponentsRegistered() {
        return true;
      }

      @Override
      public boolean isContainerInitialised() {
        return true;
      }

      @Override
      public boolean isPluginSystemStarted() {
        return started;
      }

      @Override
      public boolean isStarted() {
        return started;
      }
    };
  }
}
