// Stand-in for the Atlassian plug-in system's API (not the real one): only the members the plug-ins call.
package com.atlassian.plugin;

public interface PluginController {
  void enablePlugins(String... keys);

  void disablePlugin(String key);
}
