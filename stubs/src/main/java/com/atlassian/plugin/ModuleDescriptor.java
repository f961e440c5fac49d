// Stand-in for the Atlassian plug-in system's API (not the real one): only the members the plug-ins call.
package com.atlassian.plugin;

import com.atlassian.plugin.module.Element;

public interface ModuleDescriptor<T> {
  String getKey();

  String getCompleteKey();

  String getPluginKey();

  String getName();

  T getModule();

  Class<T> getModuleClass();

  Plugin getPlugin();

  void init(Plugin plugin, Element element) throws PluginParseException;

  void enabled();

  void disabled();
}
