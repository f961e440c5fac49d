// Stand-in for the Atlassian plug-in system's API (not the real one): only the members the plug-ins call.
package com.atlassian.plugin.predicate;

import com.atlassian.plugin.ModuleDescriptor;

public interface ModuleDescriptorPredicate<M> {
  boolean matches(ModuleDescriptor<? extends M> moduleDescriptor);
}
