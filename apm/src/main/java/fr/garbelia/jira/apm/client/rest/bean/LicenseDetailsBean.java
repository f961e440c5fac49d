/*
 * Carries license state as a plain bean for the REST layer. The copying constructor reads values
 * once from a LicenseDetails, after which the bean holds them in its own fields with no link back
 * to the source. The no-argument constructor and the setters let a bean be filled field by field
 * instead. The flags come in three groups: UPM, legacy and overall.
 */
package fr.garbelia.jira.apm.client.rest.bean;

import de.schlichtherle.license.LicenseContent;

import fr.garbelia.jira.apm.client.license.LicenseDetails;

import java.util.Date;

/**
 * Bean to get License Details
 *
 */
public class LicenseDetailsBean {

    /**
     * TrueLicense content of the license. When the source has none, the copying constructor uses
     * whatever getEmptyLicenseContent() returns, so a bean built from details is null here only if
     * both are.
     */
    private LicenseContent licenseContent;

    /**
     * Setup, validity and validation state for the UPM path; all false until set.
     */
    private boolean isUPMLicenseSetup;
    private boolean isUPMLicenseValid;
    private boolean isValidatedByUPM;

    private boolean isLegacyLicenseSetup;
    private boolean isLegacyLicenseValid;
    private boolean isValidatedByLegacy;

    /**
     * Overall setup and validity, kept apart from the per-source flags above.
     */
    private boolean isLicenseSetup;
    private boolean isLicenseValid;

    /**
     * These initial values equal the defaults the fields would have anyway, and the copying
     * constructor overwrites both.
     */
    private Date expiryDate = null;
    private boolean isEvaluation = false;
    private String licenseKey;

    private boolean needsInstallation;

    /**
     * The copying constructor does not read this, so it stays null unless setLicenseMessage is
     * called.
     */
    private String licenseMessage;

    private String companyUrl;

    private String vendorName;
    private String vendorUrl;

    private String supportUrl;

    private String documentationUrl;

    private String purchaseUrl;

    /**
     * Leaves every flag false and every reference null, for code that fills the bean through its
     * setters.
     */
    public LicenseDetailsBean() {
    }

    /**
     * Takes a snapshot: each value is read at construction, so later changes in the source details
     * are not seen. A null _licenseDetails throws NullPointerException at the first call on it.
     */
    public LicenseDetailsBean(LicenseDetails _licenseDetails) {
        licenseContent = _licenseDetails.getLicenseContent();

        // Substitutes the source's empty content so the bean does not carry a null content when no
        // license content is present.
        if (licenseContent == null) {
            licenseContent = _licenseDetails.getEmptyLicenseContent();
        }

        isUPMLicenseSetup = _licenseDetails.isUPMLicenseSetup();
        isUPMLicenseValid = _licenseDetails.isUPMLicenseValid();
        isValidatedByUPM = _licenseDetails.isValidatedByUPM();

        isLegacyLicenseSetup = _licenseDetails.isLegacyLicenseSetup();
        isLegacyLicenseValid = _licenseDetails.isLicenseValid();
        isValidatedByLegacy = _licenseDetails.isValidatedByLegacy();

        isLicenseSetup = _licenseDetails.isLicenseSetup();
        isLicenseValid = _licenseDetails.isLicenseValid();

        expiryDate = _licenseDetails.getExpiryDate();
        isEvaluation = _licenseDetails.isEvaluation();
        licenseKey = _licenseDetails.getLicenseKey();

        needsInstallation = _licenseDetails.isNeedsInstallation();

        companyUrl = _licenseDetails.getCompanyUrl();

        vendorName = _licenseDetails.getVendorName();
        vendorUrl = _licenseDetails.getVendorUrl();

        supportUrl = _licenseDetails.getSupportUrl();

        documentationUrl = _licenseDetails.getDocumentationUrl();

        purchaseUrl = _licenseDetails.getPurchaseUrl();

    }

    public LicenseContent getLicenseContent() {
        return licenseContent;
    }

    public void setLicenseContent(LicenseContent licenseContent) {
        this.licenseContent = licenseContent;
    }

    /**
     * Boolean properties use the is/set pair, so bean-based tools see them under names derived
     * from these methods, such as UPMLicenseSetup here. Renaming a method renames the property.
     */
    public boolean isUPMLicenseSetup() {
        return isUPMLicenseSetup;
    }

    public void setUPMLicenseSetup(boolean isUPMLicenseSetup) {
        this.isUPMLicenseSetup = isUPMLicenseSetup;
    }

    public boolean isUPMLicenseValid() {
        return isUPMLicenseValid;
    }

    public void setUPMLicenseValid(boolean isUPMLicenseValid) {
        this.isUPMLicenseValid = isUPMLicenseValid;
    }

    public boolean isValidatedByUPM() {
        return isValidatedByUPM;
    }

    public void setValidatedByUPM(boolean isValidatedByUPM) {
        this.isValidatedByUPM = isValidatedByUPM;
    }

    public boolean isLegacyLicenseSetup() {
        return isLegacyLicenseSetup;
    }

    public void setLegacyLicenseSetup(boolean isLegacyLicenseSetup) {
        this.isLegacyLicenseSetup = isLegacyLicenseSetup;
    }

    public boolean isLegacyLicenseValid() {
        return isLegacyLicenseValid;
    }

    public void setLegacyLicenseValid(boolean isLegacyLicenseValid) {
        this.isLegacyLicenseValid = isLegacyLicenseValid;
    }

    public boolean isValidatedByLegacy() {
        return isValidatedByLegacy;
    }

    public void setValidatedByLegacy(boolean isValidatedByLegacy) {
        this.isValidatedByLegacy = isValidatedByLegacy;
    }

    public boolean isLicenseSetup() {
        return isLicenseSetup;
    }

    public void setLicenseSetup(boolean isLicenseSetup) {
        this.isLicenseSetup = isLicenseSetup;
    }

    public boolean isLicenseValid() {
        return isLicenseValid;
    }

    public void setLicenseValid(boolean isLicenseValid) {
        this.isLicenseValid = isLicenseValid;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public boolean isEvaluation() {
        return isEvaluation;
    }

    public void setEvaluation(boolean isEvaluation) {
        this.isEvaluation = isEvaluation;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public boolean isNeedsInstallation() {
        return needsInstallation;
    }

    public void setNeedsInstallation(boolean needsInstallation) {
        this.needsInstallation = needsInstallation;
    }

    /**
     * The only place in this class that gives licenseMessage a value.
     */
    public String getLicenseMessage() {
        return licenseMessage;
    }

    public void setLicenseMessage(String licenseMessage) {
        this.licenseMessage = licenseMessage;
    }

    public String getCompanyUrl() {
        return companyUrl;
    }

    public void setCompanyUrl(String companyUrl) {
        this.companyUrl = companyUrl;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVendorUrl() {
        return vendorUrl;
    }

    public void setVendorUrl(String vendorUrl) {
        this.vendorUrl = vendorUrl;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public String getDocumentationUrl() {
        return documentationUrl;
    }

    public void setDocumentationUrl(String documentationUrl) {
        this.documentationUrl = documentationUrl;
    }

    public String getPurchaseUrl() {
        return purchaseUrl;
    }

    public void setPurchaseUrl(String purchaseUrl) {
        this.purchaseUrl = purchaseUrl;
    }

}
