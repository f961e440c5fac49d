/*
 * Installs or clears a product license key through the PluginLicensesManager held in
 * LicenseManagerDirectory, and can first swap that manager for a fresh one from
 * LicenseManagerFactory. Each problem is recorded in a SimpleErrorCollection and wrapped in an
 * EntityResult. Only when no error was recorded does the method fetch the current LicenseDetails
 * from the directory and attach them as the entity. Error texts come from the i18n helper of the
 * current authentication context.
 */
package fr.garbelia.jira.apm.client.bc;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;

import fr.garbelia.jira.apm.api.factory.LicenseManagerFactory;
import fr.garbelia.jira.apm.api.manager.PluginLicensesManager;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;
import fr.garbelia.jira.apm.client.license.LicenseDetails;

import org.apache.commons.lang3.StringUtils;

/**
 * Basic service for License Manager
 */
public class ClientLicenseManager {

  protected final LicenseManagerDirectory licenseManagerDirectory;
  protected final LicenseManagerFactory licenseManagerFactory;
  private final JiraAuthenticationContext authContext;

  public ClientLicenseManager(JiraAuthenticationContext _authContext,
                              LicenseManagerDirectory _licenseManagerDirectory,
                              LicenseManagerFactory _licenseManagerFactory) {
    licenseManagerDirectory = _licenseManagerDirectory;
    licenseManagerFactory = _licenseManagerFactory;
    authContext = _authContext;
  }


  public I18nHelper getI18nBean() {
    return authContext.getI18nHelper();
  }

  /**
   * Register a License Key
   */
  public EntityResultManager.EntityResult<LicenseDetails, EntityResultManager.Reason> registerLicenseKey(String _licenseManagerKey, String _keyString) {
    return registerLicenseKey(_licenseManagerKey, _keyString, false);
  }

  /**
   * Register a License Key; an empty key uninstalls the current license
   */
  public EntityResultManager.EntityResult<LicenseDetails, EntityResultManager.Reason> registerLicenseKey(String _licenseManagerKey, String _keyString, boolean _refreshLicenseManager) {

    final SimpleErrorCollection errors = new SimpleErrorCollection();

    // A null manager key skips all work and falls through to the success branch, which passes the
    // null key to getLicenseDetails.
    if (_licenseManagerKey != null) {
      PluginLicensesManager lm = getLicenseManager(_licenseManagerKey);
      if (lm != null) {
        if (_refreshLicenseManager) {
          // The refreshed manager returned by the factory replaces the looked-up one for the rest
          // of the call. This call sits outside the try, so its exceptions propagate to the
          // caller.
          lm = licenseManagerFactory.refreshLicenseManager(lm);
        }
        try {
          // While a process is in progress nothing is installed or removed and no error is added,
          // so the call returns success with the current details.
          if (!lm.isProcessInProgress()) {
            if (!StringUtils.isEmpty(_keyString)) {
              lm.install(_keyString);
              lm.checkLicense(false, true);
            } else {
              lm.uninstall();
              // The removal is still reported as an error message. With a found, idle manager, an
              // empty key therefore always yields a failed result even though the license was
              // removed.
              errors.addErrorMessage(
                getI18nBean().getText("apm.client.msg.error.licenseKey.empty.unregistration.initied", _licenseManagerKey));
            }
          }
        } catch (Throwable t) {
          // Any Throwable from the check, install, checkLicense or uninstall is recorded twice: as
          // a field error keyed by the manager key, and as a general message.
          errors.addError(_licenseManagerKey, t.getLocalizedMessage());
          errors.addErrorMessage(t.getLocalizedMessage());
        }
      } else {
        errors.addErrorMessage(
          getI18nBean().getText("apm.client.msg.error.invalid.licenseManagerKey", _licenseManagerKey));
      }
    }

    final EntityResultManager.EntityResult<LicenseDetails, EntityResultManager.Reason> result;
    // When errors exist, the entity stays null and the directory is not queried.
    if (errors.hasAnyErrors()) {
      result = new EntityResultManager.EntityResult<LicenseDetails, EntityResultManager.Reason>(errors);
    } else {
      final LicenseDetails licenseDetails = licenseManagerDirectory.getLicenseDetails(_licenseManagerKey);
      result = new EntityResultManager.EntityResult<LicenseDetails, EntityResultManager.Reason>(errors, licenseDetails);
    }
    return result;
  }

  /**
   * Retrieve the License Manager
   */

  public PluginLicensesManager getLicenseManager(String _licenseManagerKey) {
    return licenseManagerDirectory.getLicenseManager(_licenseManagerKey);
  }
}
