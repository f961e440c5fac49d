/*
 * Adapts the license parameter provider to a plugin. It supplies the plugin class loader for key
 * store lookup and replaces system preferences with a PropertySetPreferences store named after the
 * product.
 */
package fr.garbelia.jira.apm.api.content;

import fr.garbelia.jira.apm.api.license.storer.IssuerKeysPathResolver;
import fr.garbelia.jira.apm.api.prefs.PropertySetPreferences;
import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;

import java.util.prefs.Preferences;

public class PluginLicenseParamProvider extends LicenseParamProvider {
	
	/**
	 * Static, so the first getPreferences call fixes the store, with that product's name, for
	 * every instance.
	 */
	protected static Preferences preferences;

	public PluginLicenseParamProvider(ProductInfoProvider infoProvider,IssuerKeysPathResolver _issuerKeysPathResolver,ClassLoader _pluginClassLoader) {
		super(infoProvider,_issuerKeysPathResolver);
		pluginClassLoader = _pluginClassLoader;
	}
	
	@Override
	public Preferences getPreferences() {
		if(preferences == null) {
			preferences = new PropertySetPreferences(getProductInfoProvider().getProductName());
			
		}
		return preferences;
	}

}
