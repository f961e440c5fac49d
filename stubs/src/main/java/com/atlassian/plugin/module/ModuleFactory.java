// Stand-in for the Atlassian plug-in system's API (not the real one): only the members the plug-ins call.
package com.atlassian.plugin.module;

import com.atlassian.plugin.ModuleDescriptor;

public interface ModuleFactory {
  <T> T createModule(String name, ModuleDescriptor<T> moduleDescriptor);
}
