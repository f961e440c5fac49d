// Stand-in host (not Jira): holds the host's data and Jira's own services, loads the plug-ins from
// their atlassian-plugin.xml into Spring contexts and publishes the plug-in framework's events.
package standin;

import com.atlassian.plugin.event.events.PluginDisabledEvent;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.event.events.PluginFrameworkStartedEvent;
import com.atlassian.plugin.event.events.PluginUninstalledEvent;

import com.opensymphony.module.propertyset.PropertySet;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.GenericApplicationContext;

public final class Host {

  private static Host current;

  public final HostData data;
  /** Jira's own services; parent of every plug-in's context. */
  public final GenericApplicationContext context = new GenericApplicationContext();
  public final HostEvents events = new HostEvents();
  public final Map<String, HostPlugin> plugins = new LinkedHashMap<>();
  public final HostI18n i18n = new HostI18n();
  public final HostWeb web = new HostWeb(this);
  /** The module types that plug-ins declare: element name to declaring plug-in key and descriptor class. */
  public final Map<String, String[]> moduleTypes = new LinkedHashMap<>();
  private final Map<String, HostActiveObjects> activeObjects = new LinkedHashMap<>();
  private final Map<String, HostUpm> upm = new LinkedHashMap<>();
  /** Jira's property sets and entity sequences, the web resources the pages asked for, the build's date. */
  public final Map<String, PropertySet> propertySets = new HashMap<>();
  public final Map<String, Long> sequences = new HashMap<>();
  public final List<String> requiredResources = new ArrayList<>();
  public final Date buildDate = new Date();
  public String loggedInUser;
  public boolean frameworkStarted;

  private Host(HostData _data) {
    data = _data;
  }

  /** The running host. */
  public static Host get() {
    if (current == null) {
      throw new IllegalStateException("The stand-in host is not started");
    }
    return current;
  }

  /** The running host, or null. */
  public static Host current() {
    return current;
  }

  /** Starts a host on the given data, with Jira's own services registered. */
  public static Host start(HostData _data) {
    current = new Host(_data);
    HostServices.registerAll(current);
    current.context.refresh();
    return current;
  }

  /** A plug-in's ActiveObjects; its data outlives a disable. */
  public HostActiveObjects activeObjects(String _pluginKey) {
    return activeObjects.computeIfAbsent(_pluginKey, key -> new HostActiveObjects());
  }

  /** UPM's license manager of a plug-in. */
  public HostUpm upm(String _pluginKey) {
    return upm.computeIfAbsent(_pluginKey, key -> new HostUpm(this, key));
  }

  public <T> void register(Class<T> _type, T _service) {
    context.getBeanFactory().registerSingleton(_type.getName(), _service);
  }

  /** A Jira service, else a public component of an enabled plug-in, else null. */
  public <T> T component(Class<T> _type) {
    T service = context.getBeanProvider(_type).getIfAvailable();
    if (service != null) {
      return service;
    }
    for (HostPlugin plugin : plugins.values()) {
      T publicComponent = plugin.publicComponent(_type);
      if (publicComponent != null) {
        return publicComponent;
      }
    }
    return null;
  }

  public HostData.User loggedInUserData() {
    return loggedInUser == null ? null : data.user(loggedInUser);
  }

  /** Installs and enables the plug-in described by the given atlassian-plugin.xml. */
  public HostPlugin install(URL _pluginXml) {
    HostPlugin plugin = new HostPlugin(this, _pluginXml);
    plugins.put(plugin.getKey(), plugin);
    enable(plugin.getKey());
    return plugin;
  }

  /** Inits the plug-in's module descriptors, creates its Spring context, then says it is enabled. */
  public void enable(String _pluginKey) {
    HostPlugin plugin = plugins.get(_pluginKey);
    plugin.initModules();
    plugin.createContext();
    events.publish(new PluginEnabledEvent(plugin));
  }

  public void disable(String _pluginKey) {
    HostPlugin plugin = plugins.get(_pluginKey);
    plugin.disableModules();
    // Listeners get PluginDisabledEvent while the plug-in's Spring context is still open. The
    // plug-in framework publishes it only after the plug-in is disabled.
    events.publish(new PluginDisabledEvent(plugin));
    plugin.closeContext();
  }

  public void uninstall(String _pluginKey) {
    HostPlugin plugin = plugins.get(_pluginKey);
    if (plugin.isEnabled()) {
      disable(_pluginKey);
    }
    events.publish(new PluginUninstalledEvent(plugin));
    plugins.remove(_pluginKey);
  }

  public void startFramework() {
    frameworkStarted = true;
    events.publish(new PluginFrameworkStartedEvent());
  }

  public List<HostPlugin> enabledPlugins() {
    List<HostPlugin> enabled = new ArrayList<>();
    for (HostPlugin plugin : plugins.values()) {
      if (plugin.isEnabled()) {
        enabled.add(plugin);
      }
    }
    return enabled;
  }
}
