/*
 * The license-manager registry contract: registering and removing managers, looking them up by
 * manager key or by the plugin that owns a class, answering license questions for a class, and
 * holding and validating UPM licenses. DefaultLicenseManagerDirectory implements it.
 */
package fr.garbelia.jira.apm.client.directory;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.upm.api.license.entity.PluginLicense;

import fr.garbelia.jira.apm.api.checker.LicenseChecker;
import fr.garbelia.jira.apm.api.manager.PluginLicensesManager;
import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;
import fr.garbelia.jira.apm.client.ao.ProductLicense;
import fr.garbelia.jira.apm.client.license.LicenseDetails;

import java.util.List;
import java.util.Map;

public interface LicenseManagerDirectory {

    public Map<String, PluginLicensesManager> getLicenseManagers();

    public Map<String, List<PluginLicensesManager>> getLicenseManagersByPlugin();

    public Map<String, PluginLicensesManager> addLicenseManager(PluginLicensesManager _licenseManager);

    /**
     * DefaultLicenseManagerDirectory treats the argument as a manager key and also drops the
     * manager from every plugin list it appears in.
     */
    public void removeLicenseManager(String _pluginKey);

    public PluginLicensesManager getLicenseManager(ProductInfoProvider _productInfoProvider);

    public PluginLicensesManager getLicenseManager(String _productKey);

    public List<PluginLicensesManager> getLicenseManagerForPlugin(String _pluginKey);

    public List<PluginLicensesManager> getLicenseManagerForPlugin(Class _clazz);

    public boolean isLicenseValid(Class _clazz);

    public boolean isLicenseSetup(Class _clazz);

    public boolean isLicenseInstalled(Class _clazz);

    public String getPluginKey(Class _clazz);

    public String getNeededLicenseMessage(Class _clazz);

    public void register(LicenseChecker _licenseChecker);

    /**
     * DefaultLicenseManagerDirectory reports false for a null license or a missing or unreadable
     * validation key.
     */
    public boolean isValidProductLicense(ProductLicense _productLicense, ErrorCollection _errorCollection);

    public void holdUPMLicense(LicenseChecker _licenseChecker);

    /**
     * May be called before storing is possible; the default implementation then queues the
     * license.
     */
    public void holdUPMLicense(PluginLicense _pluginLicense);

    public LicenseDetails getLicenseDetails(String _licenseManagerKey);


}
