// Stand-in for the plug-in system (not the real one): the plug-in accessor and controller over the
// host's plug-ins, the module factory, and UPM's license event registry.
package standin;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;

import java.util.ArrayList;
import java.util.Collection;

public class HostPluginSystem implements PluginAccessor, PluginController, ModuleFactory, PluginLicenseEventRegistry {

  /** The plug-in system answers for the running host, also to the components that kept it in a static field. */
  private static Host host() {
    return Host.get();
  }

  @Override
  public Collection<Plugin> getPlugins() {
    return new ArrayList<>(host().plugins.values());
  }

  @Override
  public Plugin getPlugin(String _key) {
    return host().plugins.get(_key);
  }

  @Override
  public boolean isPluginEnabled(String _key) {
    return host().plugins.containsKey(_key) && host().plugins.get(_key).isEnabled();
  }

  @Override
  public void enablePlugins(String... _keys) {
    for (String key : _keys) {
      if (!isPluginEnabled(key)) {
        host().enable(key);
      }
    }
  }

  @Override
  public void disablePlugin(String _key) {
    if (isPluginEnabled(_key)) {
      host().disable(_key);
    }
  }

  /** Builds the module's class with its plug-in's components. */
  @Override
  public <T> T createModule(String _className, ModuleDescriptor<T> _moduleDescriptor) {
    try {
      HostPlugin plugin = (HostPlugin) _moduleDescriptor.getPlugin();
      // The name is always read as a class here; the framework's prefix-delegating factory also
      // resolves "bean:" names to beans.
      return plugin.build(plugin.<T>loadClass(_className, getClass()));
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** UPM's license events reach the listener through the host's event publisher. */
  @Override
  public void register(Object _listener) {
    host().events.register(_listener);
  }

  @Override
  public void unregister(Object _listener) {
    host().events.unregister(_listener);
  }
}
