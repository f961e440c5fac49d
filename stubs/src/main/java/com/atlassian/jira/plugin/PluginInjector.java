// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.plugin;

import com.atlassian.plugin.Plugin;

import standin.Host;

public final class PluginInjector {
  private PluginInjector() {
  }

  /** Builds the class with its constructor's arguments taken from the plug-in's components and Jira's. */
  public static <T> T newInstance(Class<T> clazz, Plugin plugin) {
    return Host.get().plugins.get(plugin.getKey()).build(clazz);
  }
}
