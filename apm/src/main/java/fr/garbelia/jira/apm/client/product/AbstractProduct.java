/*
 * Ties a plugin's component to a per-plugin license manager kept in a shared
 * LicenseManagerDirectory, and answers license questions by asking that directory. Spring calls
 * afterPropertiesSet to register the instance with the event publisher and destroy to unregister
 * it; in between, plugin events whose key matches this plugin set the manager up or remove it. On
 * enable the manager gets the component's class loader and the name of a BuildUtils class beside
 * the concrete subclass, then Jira services and listeners may be refreshed. The plugin key is read
 * from the OSGi bundle of the component class and cached.
 */
package fr.garbelia.jira.apm.client.product;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.plugin.event.events.PluginDisabledEvent;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.event.events.PluginFrameworkStartedEvent;
import com.atlassian.plugin.event.events.PluginFrameworkWarmRestartedEvent;
import com.atlassian.plugin.event.events.PluginRefreshedEvent;
import com.atlassian.plugin.event.events.PluginUninstalledEvent;
import com.atlassian.upm.api.license.event.PluginLicenseChangeEvent;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import fr.garbelia.jira.apm.api.manager.PluginLicensesManager;
import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;
import fr.garbelia.jira.apm.client.license.LicenseDetails;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Act to determine if the plugin in parameter contains a valid license key or
 * not.
 * 
 */
@SuppressWarnings("unchecked")
public abstract class AbstractProduct implements Product, InitializingBean, DisposableBean {

	private Logger log = Logger.getLogger(AbstractProduct.class);

	protected EventPublisher eventPublisher;

	/**
	 * Gates the service and listener refresh in the enable and refresh handlers; it starts true
	 * and both framework events set it to true again.
	 */
	protected boolean pluginFrameworkStarted = true;

	/**
	 * Both start false, so a subclass must set these protected flags before the refresh methods
	 * will touch Jira's global services or listeners.
	 */
	protected boolean refreshServicesOnEnable = false;
	protected boolean refreshListenersOnEnable = false;

	/**
	 * Class whose bundle yields the plugin key, whose class loader goes to the license manager,
	 * and which is passed to the directory's validity checks.
	 */
	private Class<?> componentClassOfPlugin;

	/**
	 * Null means not resolved yet; it stays null, and the lookup repeats on each call, when the
	 * component class is not in a bundle.
	 */
	private String pluginKey = null;

	/**
	 * Filled only by subclasses; a plain list, so duplicates are kept.
	 */
	private List<String> licensedPluginKeys = new ArrayList<String>();

	// ****************************************************
	// Constructor methods
	// ****************************************************

	public AbstractProduct(EventPublisher _eventPublisher, Class<?> _componentClazzOfPlugin) {
		// Set event publisher
		eventPublisher = _eventPublisher;

		// Determine component class
		componentClassOfPlugin = _componentClazzOfPlugin == null ? this.getClass() : _componentClazzOfPlugin;
	}


	/**
	 * Passing null makes the concrete subclass itself the component class.
	 */
	public AbstractProduct(EventPublisher _eventPublisher) {
		this(_eventPublisher, null);
	}

	
	protected String getProductKey() {
		return getPluginKey();
	}

	// ****************************************************
	// Private and Protected methods
	// ****************************************************

	protected LicenseManagerDirectory getLicenseManagerDirectory() {
		// Looked up through ComponentAccessor on every call; no reference is kept here.
		return ComponentAccessor.getOSGiComponentInstanceOfType(LicenseManagerDirectory.class);
	}


	// ****************************************************
	// Event listeners
	// ****************************************************	

	@EventListener
	public void onPluginEnabled(PluginEnabledEvent pluginEnabledEvent) {
		String enabledPluginKey = pluginEnabledEvent.getPlugin().getKey();
		// Events arrive for every plugin, so only this plugin's key goes on; when the key is null
		// the comparison is false and nothing happens.
		if (enabledPluginKey.equals(this.getPluginKey())) {
			initLicenseManager();
			if (pluginFrameworkStarted) {
				this.refreshServices();
				this.refreshListeners();
			}
		}
	}


	/**
	 * Listens to PluginLicenseChangeEvents and logs the installed license.
	 */
	@EventListener
	public void handleEvent(PluginLicenseChangeEvent _pluginLicenseChangeEvent) {
		// Logs every license change, not only this plugin's; the local pluginKey is the event's
		// key and hides the field.
		String creationDate = _pluginLicenseChangeEvent.getLicense().getCreationDate().toString();
		String pluginName = _pluginLicenseChangeEvent.getLicense().getPluginName();
		String pluginKey = _pluginLicenseChangeEvent.getLicense().getPluginKey();
		log.debug("License for Plugin " + pluginName + "[" + pluginKey + "] created on " + creationDate + " just installed.");
	}


	private void initLicenseManager() {
		PluginLicensesManager licenseManager = getLicenseManagerDirectory().getLicenseManager(getPluginKey());
		licenseManager.setPluginClassLoader(componentClassOfPlugin.getClassLoader());
		/*
		 * instancie une classe qui contient la méthode getBuildDate()
		 * à la même adresse du plugin qui utilise la fonction de licensing
		 */
		String ProductFQCN = this.getClass().getName();
		// Uses the concrete subclass's package, not the component class's: for a.b.MyProduct this
		// gives a.b.BuildUtils; a class in the default package has no dot, so substring(0, -1)
		// throws.
		String pluginBuildDateFQCN = ProductFQCN.substring(0, ProductFQCN.lastIndexOf('.')) + ".BuildUtils";

		licenseManager.setPluginBuildDateFQCN(pluginBuildDateFQCN);
	}


	/**
	 * Reinstall services of JIRA or Jira agile for generate a dynamic registration
	 * for any installation/upgrade of the plugin.
	 */
	private void refreshServices() {
		if (this.isRefreshServicesOnEnable()) {
			log.info("Refreshing JIRA Services, since " + getPluginKey() + " has been installed, updated or enabled");
			// refreshAll reloads all of Jira's services, not only this plugin's.
			ComponentAccessor.getServiceManager().refreshAll();
		}
	}


	/**
	 * Reinstall listeners of JIRA or Jira agile for generate a dynamic registration
	 * for any installation/upgrade of the plugin.
	 */
	private void refreshListeners() {
		if (this.isRefreshListenersOnEnable()) {
			log.info("Refreshing JIRA Listeners, since " + getPluginKey() + " has been installed, updated or enabled");
			ComponentAccessor.getListenerManager().refresh();
		}
	}


	@EventListener
	public void onPluginDisabled(PluginDisabledEvent pluginDisabledEvent) {
		if (pluginDisabledEvent.getPlugin().getKey().equals(getPluginKey())) {
			// Disable and uninstall both remove this plugin's manager from the shared directory.
			getLicenseManagerDirectory().removeLicenseManager(getPluginKey());
		}
	}


	@EventListener
	public void onPluginUninstalled(PluginUninstalledEvent pluginUninstalledEvent) {
		if (pluginUninstalledEvent.getPlugin().getKey().equals(getPluginKey())) {
			getLicenseManagerDirectory().removeLicenseManager(getPluginKey());
		}
	}


	@EventListener
	public void onPluginRefreshed(PluginRefreshedEvent pluginRefreshedEvent) {
		// Unlike enable, a refresh does not reconfigure the license manager; it only repeats the
		// optional Jira refresh.
		if (pluginRefreshedEvent.getPlugin().getKey().equals(getPluginKey())) {
			if (pluginFrameworkStarted) {
				this.refreshServices();
				this.refreshListeners();
			}
		}
		return;
	}


	@EventListener
	public void onPluginFrameworkWarmRestartedEvent(PluginFrameworkWarmRestartedEvent pluginFrameworkWarmRestartedEvent) {
		pluginFrameworkStarted = true;
	}


	@EventListener
	public void onPluginFrameworkStartedEvent(PluginFrameworkStartedEvent pluginFrameworkStartedEvent) {
		pluginFrameworkStarted = true;
	}


	@Override
	public void afterPropertiesSet() throws Exception {
		// Must run for any listener above to be called.
		eventPublisher.register(this);
		return;
	}


	@Override
	public void destroy() throws Exception {
		eventPublisher.unregister(this);
		return;
	}

	// ****************************************************
	// Public methods
	// ****************************************************	

	/**
	 * Returns the plugin key, resolved once from the bundle of the component class.
	 */
	@Override
	public String getPluginKey() {
		if (pluginKey == null) {
			pluginKey = getPluginKey(componentClassOfPlugin);
		}
		return pluginKey;
	}


	protected void addLicensedPluginKey(String _pluginKey) {
		licensedPluginKeys.add(_pluginKey);
	}


	protected void addLicensedPluginKeys(List<String> _pluginKeys) {
		licensedPluginKeys.addAll(_pluginKeys);
	}


	@Override
	public List<String> getLicensedPluginKeys() {
		// Callers get a copy they cannot change; Guava's copyOf rejects null elements, so a null
		// added earlier makes this throw.
		return ImmutableList.copyOf(licensedPluginKeys);
	}


	/**
	 * Return the PluginKey of the plugin bundle containing the given class.
	 * 
	 * @param _clazz
	 * @return PluginKey of the class provided as parameter, or null if it is not in a bundle.
	 */
	private static String getPluginKey(Class _clazz) {
		String pluginKey = null;
		// FrameworkUtil returns null for a class not loaded by a bundle; the bundle's symbolic
		// name serves as the plugin key.
		Bundle bundle = FrameworkUtil.getBundle(_clazz);
		if (bundle != null) {
			pluginKey = bundle.getSymbolicName();
		}

		return pluginKey;
	}


	private I18nHelper getI18nHelper() {
		return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
	}


	@Override
	public boolean isLicenseValid(boolean _verbose) {
		// The directory is given the component class, while isEvaluationLicense looks details up
		// by plugin key.
		boolean isLicenseValid = getLicenseManagerDirectory().isLicenseValid(componentClassOfPlugin);
		if (!isLicenseValid && _verbose) {
			// Log if fails to check license

			log.warn(getI18nHelper().getText("apm.client.error.product.license.not.valid", getPluginKey()));
		}
		return isLicenseValid;
	}


	@Override
	public boolean isLicenseValid() {
		return isLicenseValid(true);
	}


	@Override
	public boolean isLicenseInstalled(boolean _verbose) {
		boolean isLicenseInstalled = getLicenseManagerDirectory().isLicenseInstalled(componentClassOfPlugin);
		if (!isLicenseInstalled && _verbose) {
			log.warn(getI18nHelper().getText("apm.client.error.product.license.not.installed", getPluginKey()));
		}
		return isLicenseInstalled;
	}


	@Override
	public boolean isEvaluationLicense() {
		LicenseDetails licenseDetails = getLicenseManagerDirectory().getLicenseDetails(getPluginKey());
		return licenseDetails.isEvaluation();
	}


	@Override
	public boolean isLicenseInstalled() {
		// The no-argument forms differ: validity and setup checks log a warning on failure, the
		// installed check stays quiet.
		return isLicenseInstalled(false);
	}


	@Override
	public boolean isLicenseSetup(boolean _verbose) {
		boolean isLicenseSetup = getLicenseManagerDirectory().isLicenseSetup(componentClassOfPlugin);
		if (!isLicenseSetup && _verbose) {
			log.warn(getI18nHelper().getText("apm.client.error.product.license.not.setupped", getPluginKey()));
		}
		return isLicenseSetup;
	}


	@Override
	public boolean isLicenseSetup() {
		return isLicenseSetup(true);
	}


	@Override
	/**
	 * Add the error the the errorCollection if the license is not valid
	 * @param _errors
	 */
	public void checkLicense(ErrorCollection _errors) {
		// Goes through isLicenseValid(true), so an invalid license both logs a warning and adds
		// the message here.
		if (!this.isLicenseValid()) {
			_errors.setErrorMessages(Lists.newArrayList(getI18nHelper().getText("alk.msg.error.product.license.not.valid", getPluginKey())));
		}
	}


	/**
	 * 
	 * @return the error messages if license is not valid. An empty string when it's
	 *         valid.
	 */
	@Override
	public String getLicenseHtmlMessage(String _licensedOperationI18nKey) {
		StringBuffer sb = new StringBuffer();
		ErrorCollection errorCollection = new SimpleErrorCollection();
		this.checkLicense(errorCollection);

		if (errorCollection.hasAnyErrors()) {
			// For an invalid license the result is "<br /><div class='aui-message error'>" + each
			// message + "<br />", then the translated operation text and "</div>"; a valid license
			// yields "".
			sb.append("<br /><div class='aui-message error'>");
			for (String errorMessage : errorCollection.getErrorMessages()) {
				sb.append(errorMessage).append("<br />");
			}

			sb.append(getI18nHelper().getText(_licensedOperationI18nKey));
			sb.append("</div>");
		}
		return sb.toString();
	}


	public boolean isRefreshServicesOnEnable() {
		return refreshServicesOnEnable;
	}


	public boolean isRefreshListenersOnEnable() {
		return refreshListenersOnEnable;
	}
}
