package fr.garbelia.jira.apm.api.factory;

import fr.garbelia.jira.apm.api.manager.PluginLicensesManager;
import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;

/**
 * Three lookup variants differ only in where the keystore comes from and whether recovery applies;
 * the one-argument form falls back to the issuer keys path resolver's default keystore location.
 */
public interface LicenseManagerFactory {

    /**
     * <p>Retrieve the licensemanager corresponding to the product with the configuration stored
     * in the keystore whose path is given by default by the issuer keys path resolver</p>
     *
     * @param _pip the ProductInfoProvider
     * @return the PluginLicensesManager
     */
    public PluginLicensesManager getLicenseManager(
            ProductInfoProvider _pip);

    /**
     * <p>Retrieve the licensemanager corresponding to the product with the configuration stored
     * in the keystore whose path is given by default by the issuer keys path resolver</p>
     *
     * @param _pip the ProductInfoProvider
     * @param _recoveryOnError the option to have a recovery on the Product
     * @return The LicenseManager corresponding to the product
     */
    public PluginLicensesManager getLicenseManager(
            ProductInfoProvider _pip, boolean _recoveryOnError);

    /**
     * <p>Retrieve the licensemanager corresponding to the product with the configuration stored
     * in the keystore whose path is given as parameter</p>
     *
     * @param pip the ProductInfoProvider
     * @param keyStorePath the path to the keystore with the license data
     * @param _recoveryOnError the option to have a recovery on the Product
     * @return The LicenseManager corresponding to the product
     */
    public PluginLicensesManager getLicenseManager(
            ProductInfoProvider pip,
            String keyStorePath, boolean _recoveryOnError);

    /**
     * Refreshes the given license manager.
     *
     * @param _plm the license manager to refresh
     * @return the refreshed license manager
     */
    public PluginLicensesManager refreshLicenseManager(
            PluginLicensesManager _plm);
}
