// Stand-in for the Atlassian plug-in system's API (not the real one): only the members the plug-ins call.
package com.atlassian.plugin;

import java.util.Collection;

public interface Plugin {
  String getKey();

  String getName();

  PluginInformation getPluginInformation();

  ClassLoader getClassLoader();

  Collection<ModuleDescriptor<?>> getModuleDescriptors();

  ModuleDescriptor<?> getModuleDescriptor(String key);

  <T> Class<T> loadClass(String className, Class<?> callingClass) throws ClassNotFoundException;
}
