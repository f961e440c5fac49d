package fr.garbelia.jira.apm.api.manager;

import de.schlichtherle.license.LicenseContent;

import fr.garbelia.jira.apm.api.exceptions.LicenseCheckException;
import fr.garbelia.jira.apm.api.failures.LicenseCheckFailure;
import fr.garbelia.jira.apm.api.product.infos.PluginInfos;
import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;

import java.io.File;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * This class defines all features required for managing licenses at plugin level.
 */
public interface PluginLicensesManager {

	/**
	 * Method which returns the plugin license unique key.
	 *
	 * @return unique plugin license key.
	 */
	public String getKey();

	/**
	 * Method which returns the plugin license description.
	 *
	 * @return plugin license description.
	 */
	public String getDescription();

	/**
	 * Method which returns the plugin associated product name.
	 *
	 * @return product name.
	 */
	public String getProductName();

	/**
	 * Method which is used to install a license for the plugin.
	 *
	 * @param _licenseFile
	 *            license file to install.
	 *
	 * @throws Exception
	 *             Exception occurred during license installation.
	 */
	public void install(File _licenseFile) throws Exception;

	/**
	 * Method which is used to install a license for the plugin.
	 *
	 * @param _licenseString
	 *            license object to install.
	 *
	 * @throws Exception
	 *             Exception occurred during license installation.
	 */
	public void install(String _licenseString) throws Exception;

	/**
	 * Method which uninstalls the plugin license.
	 *
	 */
	public void uninstall() throws Exception;

	/**
	 * Like install, these come in two forms: one takes the key from a file, the other takes it as
	 * a String.
	 */
	public void updateLicense(File _keyFile) throws Exception;

	public void updateLicense(String _keyFileString) throws Exception;

	public boolean isLicenseSetup();

	public boolean isLicenseValid();

	/**
	 * This overload takes the ServletContext for callers running inside a web application.
	 */
	public boolean isLicenseValid(ServletContext _servletContext);

	public boolean isLicenseInstalled();

	/**
	 * Checks if this plugin has installed licenses and whether they are
	 * valid or not.
	 *
	 * @return List<LicenseCheckFailure> the list is null or empty if every
	 *				license is valid.
	 *
	 * @throws LicenseCheckException
	 */
	public List<LicenseCheckFailure> checkLicense(boolean _checkPlugins, boolean _checkLicense) throws LicenseCheckException;

	/**
	 * Returns true if we are currently processing a license check for a
	 * specific Product Plugin.
	 * 
	 * @return true while a check is in progress.
	 */
	public boolean isProcessInProgress();

	/**
	 * getCheckedLicenseContent and getPluginKeys both take a LicenseContent, so content read once
	 * through getLicenseContent can be handed on to them.
	 */
	public LicenseContent getLicenseContent();

	public LicenseContent getCheckedLicenseContent(LicenseContent _licenseContent);

	public List<String> getPluginKeys(LicenseContent _licenseContent);

	public List<String> getAllowedPluginKeys();

	public List<String> getManagedPluginKeys();

	/**
	 * Get all the allowed plugin's information's if any.
	 *
	 * @return Collection<PluginInfos> the result information.
	 */
	public Collection<PluginInfos> getPluginInfos();

	/**
	 * Get all the license checks errors encountered in the Product Manager.
	 * 
	 * @return value
	 */
	public List<LicenseCheckFailure> getLicenseCheckFailures();

	/**
	 * Get the formatted license check error message concatenating all the
	 * license check failures.
	 * 
	 * @return the message.
	 */
	public String getLicenseCheckFailureMessage();

	/**
	 * This getter and setter pair holds the class loader this manager works with.
	 */
	public ClassLoader getPluginClassLoader();

	public void setPluginClassLoader(ClassLoader _pluginClassLoader);

	public void setPluginBuildDateFQCN(String _pluginBuildDate);

	/**
	 * Method which provides the product associated information provider
	 *
	 * @return ProductInfoProvider data information for the product.
	 */
	public ProductInfoProvider getProductInfoProvider();

}
