/*
 * Finds a bean inside another plugin's Spring context. The context is located by scanning the OSGi
 * bundles for one whose symbolic name equals the plugin key, then that bundle's services for the
 * one published with the same key as its Spring context name. The typed and named lookups then
 * fetch the bean from that context. Each lookup returns null when the OSGi manager, the bundle or
 * the context is not found.
 */
package fr.garbelia.jira.apm.util.osgi;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugin.osgi.container.OsgiContainerManager;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.springframework.context.ApplicationContext;

public class ApplicationComponentAccessor {

    @SuppressWarnings("unchecked")
	public static <T> T getComponentOfPlugin(final String _pluginKey, final Class<T> _clazz) throws InvalidSyntaxException {
        // Behaves exactly like getComponentOfPluginByClass.
        return getComponentOfPluginByClass(_pluginKey, _clazz);
    }

	public static <T> T getComponentOfPluginByClass(final String _pluginKey, final Class<T> _clazz) throws InvalidSyntaxException {
        ApplicationContext appCtx = (ApplicationContext) getApplicationContext(_pluginKey);

        if (appCtx != null) {
            // Spring throws if the context holds no unique bean of that class; only a missing
            // context gives null.
            return appCtx.getBean(_clazz);

        }
        return null;
    }

    @SuppressWarnings("unchecked")
	public static <T> T getComponentOfPluginByName(
        final String _pluginKey,
        final Class<T> _clazz,
        final String _beanName
    ) throws InvalidSyntaxException {
        ApplicationContext appCtx = (ApplicationContext) getApplicationContext(_pluginKey);
        if (appCtx != null) {
            // The bean is cast unchecked to T, so a mismatched type fails only where the caller
            // uses the result.
            return (T) appCtx.getBean(_beanName);
        }
        return null;

    }

    /**
     * Returns the context as Object; callers cast it to ApplicationContext.
     */
    public static Object getApplicationContext(final String _pluginKey) throws InvalidSyntaxException {

        OsgiContainerManager osgi = ComponentAccessor.getComponentOfType(OsgiContainerManager.class);
        if (osgi == null) {
            System.out.println("OSGI Not Found");
            return null;

        }

        Bundle[] bundles = osgi.getBundles();
        for (int i = 0; i < bundles.length; i++) {

            Bundle bundle = bundles[i];

            // Both the bundle's symbolic name and the Spring context service name must equal the
            // plugin key.
            if (_pluginKey.equals(bundle.getSymbolicName())) {

                BundleContext bctx = bundle.getBundleContext();

                // A bundle that is not started has no context and is skipped, and the loop goes on
                // to the remaining bundles.
                if (bctx != null) {

                    // A null class and a null filter ask for every service registered in the
                    // framework, whatever its interface.
                    ServiceReference[] refs = bctx.getAllServiceReferences(null, null);

                    if (refs != null) {

                        for (int j = 0; j < refs.length; j++) {

                            Object prop = refs[j].getProperty("org.springframework.context.service.name");

                            if (_pluginKey.equals(prop)) {

                                // The context is only looked up here, so the service is released at once.
                                Object appCtx = bctx.getService(refs[j]);
                                bctx.ungetService(refs[j]);
                                return appCtx;

                            }

                        }

                    }
                }
            }
        }
        return null;

    }

}
