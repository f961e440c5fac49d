// Stand-in for the Atlassian plug-in system's API (not the real one): only the members the plug-ins call.
package com.atlassian.plugin.descriptors;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.module.Element;
import com.atlassian.plugin.module.ModuleFactory;

public abstract class AbstractModuleDescriptor<T> implements ModuleDescriptor<T> {
  protected final ModuleFactory moduleFactory;
  protected Plugin plugin;
  protected String key;
  protected String name;
  protected String moduleClassName;
  private Class<T> moduleClass;

  protected AbstractModuleDescriptor(ModuleFactory moduleFactory) {
    this.moduleFactory = moduleFactory;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void init(Plugin plugin, Element element) throws PluginParseException {
    this.plugin = plugin;
    // In this stub, a missing key attribute just leaves key null, while the plug-in system's
    // descriptor rejects it with a PluginParseException.
    this.key = element.attributeValue("key");
    this.name = element.attributeValue("name");
    this.moduleClassName = element.attributeValue("class");
    if (moduleClassName != null) {
      try {
        moduleClass = plugin.loadClass(moduleClassName, getClass());
      } catch (ClassNotFoundException e) {
        throw new PluginParseException("Cannot load class " + moduleClassName, e);
      }
    }
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public String getCompleteKey() {
    return getPluginKey() + ":" + key;
  }

  @Override
  public String getPluginKey() {
    return plugin.getKey();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Class<T> getModuleClass() {
    return moduleClass;
  }

  @Override
  public Plugin getPlugin() {
    return plugin;
  }

  @Override
  public void enabled() {
  }

  @Override
  public void disabled() {
  }
}
