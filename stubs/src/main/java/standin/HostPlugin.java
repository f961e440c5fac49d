// Stand-in host (not Jira): one plug-in, read from its atlassian-plugin.xml. Its components live in a
// Spring context, child of the host's; its module descriptors are built and inited by the host.
package standin;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.module.Element;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import net.java.ao.RawEntity;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;
import org.w3c.dom.NodeList;

public class HostPlugin implements Plugin {

  /** A webwork1 action: its class and the view of each result. */
  public static class Action {
    public String className;
    public final Map<String, String> views = new LinkedHashMap<>();
  }

  private final Host host;
  private final org.w3c.dom.Element root;
  private final String location;
  /**
   * All plug-ins take the class loader of the thread that built them, rather than each having a
   * class loader of its own as in the plug-in framework.
   */
  private final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
  private final PluginInformation information = new PluginInformation();
  private final Map<String, ModuleDescriptor<?>> modules = new LinkedHashMap<>();
  /** Public components: the bean name of each interface. */
  private final Map<Class<?>, String> publicComponents = new LinkedHashMap<>();
  public final Map<String, Action> actions = new LinkedHashMap<>();
  /** REST modules: path (without its slash), version and package of the resources. */
  public final List<String[]> restModules = new ArrayList<>();
  private GenericApplicationContext context;

  HostPlugin(Host _host, URL _pluginXml) {
    host = _host;
    try (InputStream in = _pluginXml.openStream()) {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot read " + _pluginXml, e);
    }
    String url = _pluginXml.toString();
    url = url.substring(0, url.length() - "atlassian-plugin.xml".length());
    location = url.startsWith("jar:") ? url.substring(4, url.length() - 2) : url;
    Element info = new Element(root).element("plugin-info");
    if (info != null) {
      // Only the version and vendor name are read from plugin-info; the framework also fills in
      // the description and parameters, which stay unset here.
      information.setVersion(info.element("version") == null ? null : info.element("version").getTextTrim());
      information.setVendorName(info.element("vendor") == null ? null : info.element("vendor").attributeValue("name"));
    }
  }

  /** Where the plug-in's classes are: its jar or classes folder. */
  public String getLocation() {
    return location;
  }

  @Override
  public String getKey() {
    return root.getAttribute("key");
  }

  @Override
  public String getName() {
    return root.getAttribute("name");
  }

  @Override
  public PluginInformation getPluginInformation() {
    return information;
  }

  @Override
  public ClassLoader getClassLoader() {
    return classLoader;
  }

  @Override
  public Collection<ModuleDescriptor<?>> getModuleDescriptors() {
    return modules.values();
  }

  @Override
  public ModuleDescriptor<?> getModuleDescriptor(String _key) {
    return modules.get(_key);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> Class<T> loadClass(String _className, Class<?> _callingClass) throws ClassNotFoundException {
    // The calling class is ignored, so classes come only from the shared class loader, whereas the
    // plug-in framework may use the calling class to help find one.
    return (Class<T>) Class.forName(_className, true, classLoader);
  }

  public boolean isEnabled() {
    return context != null;
  }

  public GenericApplicationContext getContext() {
    return context;
  }

  private List<Element> children() {
    List<Element> children = new ArrayList<>();
    NodeList nodes = root.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof org.w3c.dom.Element) {
        children.add(new Element((org.w3c.dom.Element) nodes.item(i)));
      }
    }
    return children;
  }

  /** Reads the modules: module types, AO entities, REST, actions, i18n, and the descriptors of declared module types. */
  void initModules() {
    modules.clear();
    actions.clear();
    restModules.clear();
    for (Element element : children()) {
      initModule(element);
    }
  }

  /** Loads a module element given as an XML file, as a module of this plug-in. */
  public void loadModule(URL _moduleXml) {
    try (InputStream in = _moduleXml.openStream()) {
      initModule(new Element(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement()));
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot read " + _moduleXml, e);
    }
  }

  @SuppressWarnings("unchecked")
  private void initModule(Element element) {
    String name = element.getName();
    try {
      if (name.equals("module-type")) {
        host.moduleTypes.put(element.attributeValue("key"), new String[] {getKey(), element.attributeValue("class")});
      } else if (name.equals("ao")) {
        List<Class<? extends RawEntity<?>>> entities = new ArrayList<>();
        for (Element entity : element.elements("entity")) {
          entities.add((Class<? extends RawEntity<?>>) Class.forName(entity.getTextTrim(), true, classLoader));
        }
        host.activeObjects(getKey()).migrate(entities);
      } else if (name.equals("rest")) {
        for (Element pkg : element.elements("package")) {
          restModules.add(new String[] {element.attributeValue("path").replaceFirst("^/", ""), element.attributeValue("version"), pkg.getTextTrim()});
        }
      } else if (name.equals("webwork1")) {
        for (Element actions : element.elements("actions")) {
          for (Element actionElement : actions.elements("action")) {
            Action action = new Action();
            action.className = actionElement.attributeValue("name");
            for (Element view : actionElement.elements("view")) {
              action.views.put(view.attributeValue("name"), view.getTextTrim());
            }
            this.actions.put(actionElement.attributeValue("alias"), action);
          }
        }
      } else if (name.equals("resource") && "i18n".equals(element.attributeValue("type"))) {
        host.i18n.addBundle(element.attributeValue("location"), classLoader);
      } else if (host.moduleTypes.containsKey(name)) {
        String[] moduleType = host.moduleTypes.get(name);
        HostPlugin declaring = host.plugins.get(moduleType[0]);
        ModuleDescriptor<?> descriptor = (ModuleDescriptor<?>) declaring.context.getAutowireCapableBeanFactory()
            .createBean(declaring.loadClass(moduleType[1], getClass()), AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
        // The descriptor is enabled as soon as it is inited, with no separate enabling step for
        // the plug-in.
        descriptor.init(this, element);
        descriptor.enabled();
        modules.put(descriptor.getKey(), descriptor);
      }
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException("Module " + name + " of " + getKey() + ": " + e.getMessage(), e);
    }
  }

  /** Creates the Spring context of the plug-in's components; imports come from the host or other plug-ins. */
  void createContext() {
    GenericApplicationContext pluginContext = new GenericApplicationContext(host.context);
    pluginContext.setClassLoader(classLoader);
    pluginContext.getBeanFactory().registerSingleton("activeObjects", host.activeObjects(getKey()));
    pluginContext.getBeanFactory().registerSingleton("pluginLicenseManager", host.upm(getKey()));
    publicComponents.clear();
    for (Element element : children()) {
      try {
        if (element.getName().equals("component")) {
          RootBeanDefinition definition = new RootBeanDefinition(loadClass(element.attributeValue("class"), getClass()));
          definition.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR);
          pluginContext.registerBeanDefinition(element.attributeValue("key"), definition);
          if ("true".equals(element.attributeValue("public"))) {
            for (Element anInterface : element.elements("interface")) {
              publicComponents.put(loadClass(anInterface.getTextTrim(), getClass()), element.attributeValue("key"));
            }
          }
        } else if (element.getName().equals("component-import")) {
          Class<?> type = loadClass(element.attributeValue("interface"), getClass());
          boolean provided = host.context.getBeanNamesForType(type).length > 0 || ActiveObjects.class.equals(type)
              || PluginLicenseManager.class.equals(type) || PluginLicenseEventRegistry.class.equals(type);
          if (!provided && host.component(type) != null) {
            pluginContext.getBeanFactory().registerSingleton(element.attributeValue("key"), host.component(type));
          }
        }
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException("Component of " + getKey() + ": " + e.getMessage(), e);
      }
    }
    pluginContext.refresh();
    context = pluginContext;
  }

  /** The public component of the given type, when the plug-in is enabled. */
  public <T> T publicComponent(Class<T> _type) {
    if (context != null) {
      for (Map.Entry<Class<?>, String> component : publicComponents.entrySet()) {
        if (_type.isAssignableFrom(component.getKey())) {
          return _type.cast(context.getBean(component.getValue()));
        }
      }
    }
    return null;
  }

  void disableModules() {
    for (ModuleDescriptor<?> descriptor : modules.values()) {
      descriptor.disabled();
    }
  }

  void closeContext() {
    context.close();
    context = null;
  }

  /** Builds a component of this plug-in, such as a web action, its constructor arguments from the plug-in's context. */
  public <T> T build(Class<T> _type) {
    return _type.cast(context.getAutowireCapableBeanFactory().createBean(_type, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false));
  }

  @Override
  public String toString() {
    return getKey();
  }
}
