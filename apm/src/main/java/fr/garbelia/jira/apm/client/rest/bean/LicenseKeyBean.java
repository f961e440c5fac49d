/*
 * Holds a license manager key together with the license key text for it, as a plain bean whose
 * fields start null and are filled through the setters.
 */
package fr.garbelia.jira.apm.client.rest.bean;

/**
 * Bean holding a License Key for a given License Manager.
 *
 */
public class LicenseKeyBean {

    private String licenseManagerKey;
    private String licenseKey;

    public LicenseKeyBean() {
    }

    public String getLicenseManagerKey() {
        return licenseManagerKey;
    }

    public void setLicenseManagerKey(String licenseManagerKey) {
        this.licenseManagerKey = licenseManagerKey;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

}
