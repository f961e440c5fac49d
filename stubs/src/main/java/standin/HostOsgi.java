// Stand-in for the OSGi container of the plug-in system (not OSGi): FrameworkUtil.getBundle(Class)
// answers the bundle of the plug-in whose jar or classes folder holds the class; its symbolic name is
// the plug-in key and its context lists the enabled plug-ins' Spring contexts.
package standin;

import com.atlassian.plugin.osgi.container.OsgiContainerManager;

import java.lang.reflect.Proxy;
import java.security.CodeSource;
import java.util.List;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.connect.FrameworkUtilHelper;

public class HostOsgi implements FrameworkUtilHelper, OsgiContainerManager {

  static final String CONTEXT_NAME = "org.springframework.context.service.name";

  @Override
  public Optional<Bundle> getBundle(Class<?> _classFromBundle) {
    CodeSource codeSource = _classFromBundle.getProtectionDomain().getCodeSource();
    Host host = Host.current();
    if (host != null && codeSource != null && codeSource.getLocation() != null) {
      String location = codeSource.getLocation().toString();
      for (HostPlugin plugin : host.plugins.values()) {
        if (plugin.getLocation().equals(location)) {
          return Optional.of(bundle(plugin));
        }
      }
    }
    return Optional.empty();
  }

  @Override
  public Bundle[] getBundles() {
    return Host.get().plugins.values().stream().map(HostOsgi::bundle).toArray(Bundle[]::new);
  }

  static Bundle bundle(HostPlugin _plugin) {
    return (Bundle) Proxy.newProxyInstance(HostOsgi.class.getClassLoader(), new Class<?>[] {Bundle.class}, (proxy, method, args) -> {
      switch (method.getName()) {
        case "getSymbolicName":
          return _plugin.getKey();
        case "getBundleContext":
          return bundleContext();
        case "toString":
          return "bundle " + _plugin.getKey();
        // Any other Bundle method, such as getBundleId or getState, throws
        // UnsupportedOperationException, where a real OSGi bundle answers it.
        default:
          throw new UnsupportedOperationException(method.getName());
      }
    });
  }

  /** Sees the Spring context of every enabled plug-in, published under its plug-in key. */
  static BundleContext bundleContext() {
    return (BundleContext) Proxy.newProxyInstance(HostOsgi.class.getClassLoader(), new Class<?>[] {BundleContext.class}, (proxy, method, args) -> {
      switch (method.getName()) {
        case "getAllServiceReferences":
          // The class name and filter arguments are ignored, so every enabled plug-in's Spring
          // context comes back; a real BundleContext filters by both and returns null when none
          // match.
          List<HostPlugin> enabled = Host.get().enabledPlugins();
          return enabled.stream().map(HostOsgi::contextReference).toArray(ServiceReference[]::new);
        case "getService":
          return Host.get().plugins.get(((ServiceReference<?>) args[0]).getProperty(CONTEXT_NAME)).getContext();
        case "ungetService":
          return true;
        default:
          throw new UnsupportedOperationException(method.getName());
      }
    });
  }

  static ServiceReference<?> contextReference(HostPlugin _plugin) {
    return (ServiceReference<?>) Proxy.newProxyInstance(HostOsgi.class.getClassLoader(), new Class<?>[] {ServiceReference.class}, (proxy, method, args) -> {
      switch (method.getName()) {
        case "getProperty":
          return CONTEXT_NAME.equals(args[0]) ? _plugin.getKey() : null;
        case "toString":
          return "context of " + _plugin.getKey();
        default:
          throw new UnsupportedOperationException(method.getName());
      }
    });
  }
}
