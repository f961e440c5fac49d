/*
 * Computes a snapshot of one product's license state from two sources reported by
 * PluginLicensesManagerImpl: a legacy license checked through checkLicense, and a UPM license. The
 * constructor runs init once, which fills the setup and validity flags, license key, vendor links,
 * evaluation flag, expiry date, and two collections of localized messages, one for errors and one
 * for warnings. After that, most getters just read fields. The exceptions are getUpmLicenseProxy,
 * which fetches the plugin license lazily, and isLicenseExpiringSoon and isLicenseValid(false),
 * which compute on each call. isLicenseValid(false) and getStatus also consult the other products'
 * LicenseDetails given at construction, so another product's valid license can make this one count
 * as valid.
 */
package fr.garbelia.jira.apm.client.license;

import com.atlassian.core.util.DateUtils;
import com.atlassian.core.util.InvalidDurationException;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.upm.api.license.entity.PluginLicense;

import de.schlichtherle.license.LicenseContent;

import fr.garbelia.jira.apm.api.content.ExtraWrapper;
import fr.garbelia.jira.apm.api.exceptions.LicenseCheckException;
import fr.garbelia.jira.apm.client.manager.PluginLicensesManagerImpl;

import java.util.Collection;
import java.util.Date;

public class LicenseDetails {

    /**
     * errorCollection gathers messages explaining why the license is not valid; warningCollection
     * gathers informational messages, plus UPM product problems when a valid legacy license still
     * covers the product. hasError and hasWarning report whether each holds anything.
     */
    private ErrorCollection errorCollection = new SimpleErrorCollection();
    private ErrorCollection warningCollection = new SimpleErrorCollection();

    private PluginLicensesManagerImpl licenseManager;

    private LicenseContent licenseContent;
    private ExtraWrapper extra;

    /**
     * Details of other products, read only by isLicenseValid(false); may be null or empty, in
     * which case only this product's own validity counts.
     */
    private Collection<LicenseDetails> otherLicenseDetails;

    /**
     * Created on first use by getUpmLicenseProxy; stays null while the manager returns no plugin
     * license.
     */
    private UPMLicenseProxy upmLicenseProxy;

    private boolean isUPMLicenseSetup;
    private boolean isUPMLicenseValid;

    /**
     * True only when the UPM license is valid and the product-license check in init also passed.
     */
    private boolean isValidatedByUPM;


    private boolean isLegacyLicenseSetup;
    private boolean isLegacyLicenseValid;

    private boolean isValidatedByLegacy;

    private boolean isLicenseSetup;

    private boolean isLicenseValid;

    /**
     * Holds the later of the UPM and legacy end dates, or null when neither license gives one.
     */
    private Date expiryDate = null;
    private boolean isEvaluation = false;

    private String licenseKey;

    private boolean needsInstallation;
    private String licenseMessage;

    private String companyUrl;
    private String vendorName;
    private String vendorUrl;
    private String supportUrl;
    private String documentationUrl;
    private String purchaseUrl;

    /**
     * The collection is kept by reference, and init runs here, so the manager must be able to
     * answer all of init's queries at construction time.
     */
    public LicenseDetails(final PluginLicensesManagerImpl _licenseManager, final Collection<LicenseDetails> _otherLicenseDetails) {
        this.licenseManager = _licenseManager;
        this.otherLicenseDetails = _otherLicenseDetails;
        this.init();
    }

    private I18nHelper getI18nHelper() {
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
    }

    /**
     * Each plain message is used as an i18n key and translated with the product key as argument,
     * while field-keyed errors are copied across untranslated.
     */
    private void appendErrorCollection(final ErrorCollection _errorCollection, final ErrorCollection _licenseErrorCollection) {
        for (String errorMessage : _licenseErrorCollection.getErrorMessages()) {
            _errorCollection.addErrorMessage(getI18nHelper().getText(errorMessage, licenseManager.getProductKey()));

        }
        _errorCollection.addErrors(_licenseErrorCollection.getErrors());
    }

    private void init() {

        final ErrorCollection upmErrorCollection = new SimpleErrorCollection();

        isLegacyLicenseSetup = licenseManager.isLegacyLicenseSetup();
        // The && keeps the legacy check, and the error messages it may add, from running when no
        // legacy license is set up.
        isLegacyLicenseValid = isLegacyLicenseSetup && _isLegacyLicenseValid();
        isLicenseSetup = isLegacyLicenseSetup;

        companyUrl = licenseManager.getProductInfoProvider().getCompanyUrl();
        vendorUrl = licenseManager.getProductInfoProvider().getVendorUrl();
        vendorName = licenseManager.getProductInfoProvider().getVendorName();
        supportUrl = licenseManager.getProductInfoProvider().getSupportUrl();
        documentationUrl = licenseManager.getProductInfoProvider().getDocumentationUrl();
        purchaseUrl = licenseManager.getProductInfoProvider().getPurchaseUrl();

        isUPMLicenseSetup = licenseManager.isUPMLicenseSetup();
        // The UPM validity query runs only when a UPM license is set up.
        isUPMLicenseValid = isUPMLicenseSetup && licenseManager.isUPMLicenseValid(false);

        boolean isValidProductLicense = true;

        if (isUPMLicenseValid) {
            isValidProductLicense = licenseManager.isValidProductLicense(upmErrorCollection);
            if (upmErrorCollection.hasAnyErrors()) {
                // If the legacy license is valid, the product stays licensed through it, so UPM
                // product problems are recorded as warnings; otherwise they become errors.
                if (isLegacyLicenseValid) {
                    appendErrorCollection(warningCollection, upmErrorCollection);
                } else {
                    appendErrorCollection(errorCollection, upmErrorCollection);
                }
            }
        }

        isLicenseSetup = isUPMLicenseSetup || isLegacyLicenseSetup;

        if (isUPMLicenseSetup) {
            setLicenseKey(licenseManager.getLicenseKey("UPM"));
        }

        // When both licenses are set up, the legacy key is assigned second and is the one kept.
        if (isLegacyLicenseSetup) {
            setLicenseKey(licenseManager.getLicenseKey("ALK"));
        }

        // Determine the level of validity and create appropriate message
        isValidatedByLegacy = isLegacyLicenseValid;
        isValidatedByUPM = isUPMLicenseValid && isValidProductLicense;


        isLicenseValid = isValidatedByUPM || isValidatedByLegacy;


        // extra stays null unless a legacy license is set up and the manager returns its content.
        extra = null;
        if (isLegacyLicenseSetup) {
            licenseContent = licenseManager.getLicenseContent();
            if (licenseContent != null) {
                extra = licenseManager.getExtraWrapper(licenseContent);
            }
        }

        // Branch order matters: when both sources validate, only the UPM message is added and the
        // evaluation flag comes from the UPM license. In the final else, at least one license is
        // set up but none validated, so the product counts as an evaluation if either set-up
        // source says so, and an error is recorded.
        if (isValidatedByUPM) {
            warningCollection.addErrorMessage(getI18nHelper().getText("apm.client.info.product.licensed.by.UPM", licenseManager.getProductKey()));
            isEvaluation = getUpmLicenseProxy().isEvaluation();
        } else if (isValidatedByLegacy) {
            isEvaluation = extra.isEvaluation();
            warningCollection.addErrorMessage(getI18nHelper().getText("apm.client.info.product.licensed.by.vendor", licenseManager.getProductKey(), getVendorUrl(), getVendorName()));
        } else if (!isUPMLicenseSetup && !isLegacyLicenseSetup) {
            warningCollection.addErrorMessage(getI18nHelper().getText("apm.client.info.product.without.license", licenseManager.getProductKey()));
        } else if (!isUPMLicenseSetup && !isLegacyLicenseSetup) {
            licenseMessage = errorCollection.getErrors().get(licenseManager.getKey());
        } else {

            isEvaluation = (isUPMLicenseSetup && getUpmLicenseProxy().isEvaluation()) || (isLegacyLicenseSetup && extra.isEvaluation());
            errorCollection.addErrorMessage(getI18nHelper().getText("apm.client.error.product.without.valid.license", licenseManager.getProductKey()));
        }

        // The expiry starts from the UPM end date, and the legacy end date replaces it only when
        // it is later or when no UPM date exists. For example, a UPM end 20 days away and a legacy
        // end 50 days away give an expiry 50 days away.
        if (this.getUpmLicenseProxy() != null && this.getUpmLicenseProxy().getNotAfter() != null) {
            this.expiryDate = this.getUpmLicenseProxy().getNotAfter();
        }
        if ((licenseContent != null) && (licenseContent.getNotAfter() != null) && ((expiryDate == null) || (licenseContent.getNotAfter() != null && licenseContent.getNotAfter().after(expiryDate)))) {
            expiryDate = licenseContent.getNotAfter();
        }


    }


    /**
     * Looks only at this product: missing when nothing is set up, in error when something is set
     * up but neither source validated, active otherwise. Other products and the error collection
     * are ignored, unlike in getStatus.
     */
    public String getLicenseStatusClass() {
        String licenseStatusClass = "";

        if (!isLicenseSetup) {
            licenseStatusClass = "licenseMissing";
        } else if (!isValidatedByLegacy && !isValidatedByUPM) {
            licenseStatusClass = "licenseInError";
        } else {
            licenseStatusClass = "licenseActive";
        }
        return licenseStatusClass;
    }

    public boolean hasWarning() {
        return warningCollection.hasAnyErrors();
    }

    public boolean hasError() {
        return errorCollection.hasAnyErrors();
    }

    public LicenseContent getEmptyLicenseContent() {
        // licenseMessage may be null here.
        return licenseManager.getEmptyLicenseContent(licenseMessage);
    }

    // Global status of the product: licenseActive, licenseInError, licenseMissing or Unknown
    public String getStatus() {
        // Starts from implicit validity, so another product's valid license can make this one
        // active, and then downgrades to in error when this product has recorded errors. For
        // example, a product with no license of its own gets only a warning, so a valid sibling
        // license yields licenseActive.
        String status = "Unknown";
        if (isLicenseValid(false)) {
            status = "licenseActive";
            if (errorCollection.hasAnyErrors()) {
                status = "licenseInError";
            }
        } else if (!isLegacyLicenseSetup && !isUPMLicenseSetup) {
            status = "licenseMissing";
        } else if (isLegacyLicenseSetup || isUPMLicenseSetup) {
            status = "licenseInError";
        }
        return status;
    }

    /**
     * A LicenseCheckException from checkLicense(false, false) makes the legacy license invalid and
     * records the exception's message; otherwise validity comes from isLegacyLicenseValid, and the
     * manager's failure message is recorded when that is false.
     */
    protected boolean _isLegacyLicenseValid() {
        boolean isLicenseValid = false;

        try {
            licenseManager.checkLicense(false, false);
            isLicenseValid = true;
            isLicenseValid = licenseManager.isLegacyLicenseValid();
            if (!isLicenseValid) {
                errorCollection.addErrorMessage(licenseManager.getLicenseCheckFailureMessage());
            }
        } catch (LicenseCheckException e) {
            errorCollection.addErrorMessage(e.getMessage());
        }

        return isLicenseValid;
    }

    /**
     * Warns within 10 days of expiry during evaluation and within 45 days otherwise, using two
     * weeks if parsing the duration throws. DateUtils durations are in seconds, so they are
     * multiplied by 1000 to compare with the remaining milliseconds. For example, a normal license
     * ending in 30 days gives 30 days < 45 days, which is true. An expiry already past gives a
     * negative gap, which is also true.
     */
    public boolean isLicenseExpiringSoon() {
        boolean isLicenseExpiring = false;
        if (expiryDate != null) {
            final Date now = new Date();
            long duration = 2 * DateUtils.Duration.WEEK.getSeconds();
            try {
                // If license is expiring in 10d while on evaluation period
                // If a normale license is still usable for 45 days, we want to warn the user now.
                if (isEvaluation) {
                    duration = DateUtils.getDuration("10d");
                } else {
                    duration = DateUtils.getDuration("45d");
                }

            } catch (final InvalidDurationException e) {
                e.printStackTrace();
            }

            isLicenseExpiring = ((expiryDate.getTime() - now.getTime()) < duration * 1000);
        }
        return isLicenseExpiring;
    }

    public boolean isLicenseValid() {
        return isLicenseValid(true);
    }

    /**
     * With _explicitly true, only this product's own flag counts. Otherwise the flag is ORed with
     * each other product's implicit validity, and the short-circuit || skips further nested calls
     * once a true value is found.
     */
    public boolean isLicenseValid(final boolean _explicitly) {
        if (_explicitly) {
            return isLicenseValid;
        } else {
            boolean isImplicitlyLicenseValid = isLicenseValid;
            if (otherLicenseDetails != null && !otherLicenseDetails.isEmpty()) {
                for (LicenseDetails licenseDetails : otherLicenseDetails) {
                    isImplicitlyLicenseValid = isImplicitlyLicenseValid || licenseDetails.isLicenseValid(false);
                }
            }

            return isImplicitlyLicenseValid;
        }
    }

    public boolean isNeedsInstallation() {
        return needsInstallation;
    }

    public LicenseContent getLicenseContent() {
        return licenseContent;
    }

    public boolean isUPMLicenseSetup() {
        return isUPMLicenseSetup;
    }

    public boolean isUPMLicenseValid() {
        return isUPMLicenseValid;
    }

    public boolean isLegacyLicenseSetup() {
        return isLegacyLicenseSetup;
    }

    public boolean isLegacyLicenseValid() {
        return isLegacyLicenseValid;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    /**
     * AbstractMethodError is caught for a running API whose PluginLicense lookup is not
     * implemented. A null result is not cached, so each later call tries the lookup again.
     */
    public UPMLicenseProxy getUpmLicenseProxy() {
        if (this.upmLicenseProxy == null) {
            try {
                PluginLicense pluginLicense = this.licenseManager.getPluginLicense();
                if (pluginLicense != null) {
                    this.upmLicenseProxy = new UPMLicenseProxy(pluginLicense);
                }
            } catch (AbstractMethodError e) {
                // In case it's an old api version which doesn't contain this method.
                upmLicenseProxy = null;
            }
        }
        return upmLicenseProxy;
    }

    public ErrorCollection getErrorCollection() {
        return errorCollection;
    }

    public ErrorCollection getWarningCollection() {
        return warningCollection;
    }

    public boolean isValidatedByUPM() {
        return isValidatedByUPM;
    }

    public boolean isValidatedByLegacy() {
        return isValidatedByLegacy;
    }

    public boolean isLicenseSetup() {
        return isLicenseSetup;
    }

    public boolean isEvaluation() {
        return isEvaluation;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public String getDocumentationUrl() {
        return documentationUrl;
    }

    public String getPurchaseUrl() {
        return purchaseUrl;
    }

    public String getVendorUrl() {
        return vendorUrl;
    }

    public String getCompanyUrl() {
        return companyUrl;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

}
