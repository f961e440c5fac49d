/*
 * Builds PluginLicensesManagerImpl instances for a product and keeps them in a shared
 * LicenseManagerDirectory, so repeated lookups for the same ProductInfoProvider return the
 * registered manager unless a refresh is requested. The constructor captures the plugin system
 * services, license storage, license counting and issuer key resolution. Every manager this class
 * builds receives all of these plus the directory itself. The shorter getLicenseManager overloads
 * delegate to the three-argument form, and refreshLicenseManager rebuilds a manager from that
 * manager's own provider and checker value.
 */
package fr.garbelia.jira.apm.client.factory;

import com.atlassian.jira.util.BuildUtilsInfo;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;

import fr.garbelia.jira.apm.api.factory.LicenseManagerFactory;
import fr.garbelia.jira.apm.api.license.storer.IssuerKeysPathResolver;
import fr.garbelia.jira.apm.api.manager.PluginLicensesManager;
import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;
import fr.garbelia.jira.apm.client.ao.service.ProductLicenseService;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;
import fr.garbelia.jira.apm.client.manager.PluginLicensesManagerImpl;
import fr.garbelia.jira.apm.util.jira.LicenseCountProxy;

public class LicenseManagerFactoryImpl implements LicenseManagerFactory {

    /**
     * These two fields are static, so they are shared by every instance of this class; each
     * construction overwrites them, and all instances then pass the most recently injected
     * services to the managers they build.
     */
    private static PluginController pluginController;
    private static PluginAccessor pluginAccessor;
    private LicenseManagerDirectory licenseManagerDirectory;
    private final ProductLicenseService productLicenseService;
    private final LicenseCountProxy licenseCountProxy;
    private final IssuerKeysPathResolver issuerKeysPathResolver;

    public LicenseManagerFactoryImpl(final PluginController _pluginController,
                                     final PluginAccessor _pluginAccessor,
                                     final BuildUtilsInfo _buildUtilsInfo,
                                     final LicenseManagerDirectory _licenseManagerDirectory,
                                     final ProductLicenseService _productLicenseService,
                                     final LicenseCountProxy _licenseCountProxy,
                                     final IssuerKeysPathResolver _issuerKeysPathResolver) {
        LicenseManagerFactoryImpl.pluginController = _pluginController;
        LicenseManagerFactoryImpl.pluginAccessor = _pluginAccessor;
        licenseCountProxy = _licenseCountProxy;
        licenseManagerDirectory = _licenseManagerDirectory;
        productLicenseService = _productLicenseService;
        issuerKeysPathResolver = _issuerKeysPathResolver;
    }

    public PluginLicensesManager getLicenseManager(final ProductInfoProvider _productInfoProvider) {
        return getLicenseManager(_productInfoProvider, false);
    }

    public PluginLicensesManager getLicenseManager(final ProductInfoProvider _productInfoProvider, final boolean _refresh) {
        // Passes null as the license-checker value, so managers obtained through the two shorter
        // overloads are built without one.
        return getLicenseManager(_productInfoProvider, null, _refresh);
    }

    /**
     * Asks the directory for the provider's manager and builds a new one when none is registered
     * or _refresh is true, registering it so later non-refresh calls return it. For example, a
     * first call with false creates and registers a manager, a second call with false returns that
     * same object, and a call with true builds and registers another.
     */
    public PluginLicensesManager getLicenseManager(final ProductInfoProvider _productInfoProvider, final String _upmLicenseChecker, final boolean _refresh) {
        PluginLicensesManager licenseManager = licenseManagerDirectory.getLicenseManager(_productInfoProvider);
        if (licenseManager == null || _refresh) {
            licenseManager = new PluginLicensesManagerImpl(pluginAccessor, pluginController, productLicenseService, _productInfoProvider, _upmLicenseChecker, licenseManagerDirectory, licenseCountProxy, issuerKeysPathResolver);
            licenseManagerDirectory.addLicenseManager(licenseManager);
        }

        return licenseManager;
    }

    public PluginLicensesManager refreshLicenseManager(final PluginLicensesManager _pluginLicensesManager) {
        // The cast accepts only PluginLicensesManagerImpl; any other PluginLicensesManager
        // implementation makes this throw ClassCastException.
        PluginLicensesManagerImpl plm = (PluginLicensesManagerImpl) _pluginLicensesManager;
        // The new manager keeps the old one's product provider and checker value but takes the
        // factory's current services; the old instance is left as it was.
        plm = new PluginLicensesManagerImpl(pluginAccessor,
                pluginController,
                productLicenseService,
                plm.getProductInfoProvider(),
                plm.getUpmLicenseChecker(),
                licenseManagerDirectory,
                licenseCountProxy,
                issuerKeysPathResolver);
        licenseManagerDirectory.addLicenseManager(plm);

        return plm;
    }

}
