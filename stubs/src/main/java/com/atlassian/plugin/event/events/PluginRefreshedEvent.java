// Stand-in for the Atlassian plug-in system's API (not the real one): only the members the plug-ins call.
package com.atlassian.plugin.event.events;

import com.atlassian.plugin.Plugin;

public class PluginRefreshedEvent {
  private final Plugin plugin;

  public PluginRefreshedEvent(Plugin plugin) {
    this.plugin = plugin;
  }

  public Plugin getPlugin() {
    return plugin;
  }
}
