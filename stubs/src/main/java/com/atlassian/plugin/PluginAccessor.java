// Stand-in for the Atlassian plug-in system's API (not the real one): only the members the plug-ins call.
package com.atlassian.plugin;

import java.util.Collection;

public interface PluginAccessor {
  Collection<Plugin> getPlugins();

  Plugin getPlugin(String key);

  boolean isPluginEnabled(String key);
}
