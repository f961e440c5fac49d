/*
 * Copies a UPM PluginLicense into plain display properties when it is constructed. It builds a
 * holder string from the organization and its contacts, and an issuer link localized through the
 * JIRA I18nHelper. Joda DateTime values are converted to java.util.Date. Optional expiry and
 * maintenance dates stay null when the license does not define them, and the support window reuses
 * the license's start and end dates. isMaintenanceDatePassed and isSupportDatePassed compare
 * against the current time on every call.
 */
package fr.garbelia.jira.apm.client.license;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.upm.api.license.entity.Contact;
import com.atlassian.upm.api.license.entity.Organization;
import com.atlassian.upm.api.license.entity.Partner;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.joda.time.DateTime;

public class UPMLicenseProxy {

    private PluginLicense upmPluginLicense;

    private String holder;
    private String issuer;
    private String subject;
    private Date issued;
    private Date notAfter;
    private Date notBefore;
    private Date maintenanceStartDate;
    private Date maintenanceEndDate;
    private Date supportStartDate;
    private Date supportEndDate;
    private String licenseType;
    private boolean isEvaluation = false;
    private String consumerType;
    private int consumerAmount;

    public UPMLicenseProxy(final PluginLicense _upmPluginLicense) {

        this.subject = _upmPluginLicense.getDescription();

        Organization organization = _upmPluginLicense.getOrganization();
        // The holder is the organization name followed by each contact email and a comma inside
        // brackets. For example, organization X with contacts a and b gives "X [a,b,]", and no
        // contacts gives "X []".
        this.holder = organization.getName() + " [";
        Iterator<Contact> itContacts = _upmPluginLicense.getContacts().iterator();
        while (itContacts.hasNext()) {
            this.holder += itContacts.next().getEmail() + ",";
        }
        this.holder += "]";

        // The issuer is the localized link text for the plugin key, with the partner's name added
        // in parentheses when the license has a partner.
        this.issuer = this.getI18nHelper().getText("apm.client.info.product.UPM.link", _upmPluginLicense.getPluginKey(), "Atlassian Marketplace");

        Option<Partner> partner = _upmPluginLicense.getPartner();
        if (partner.isDefined()) {
            this.issuer += " (" + partner.get().getName() + ")";
        }

        // The purchase and creation dates are converted without an isDefined check, unlike the
        // expiry and maintenance dates, which are Options and stay null when undefined.
        this.issued = _upmPluginLicense.getPurchaseDate().toDate();
        Option<DateTime> expiryDate = _upmPluginLicense.getExpiryDate();
        if (expiryDate.isDefined()) {
            this.notAfter = _upmPluginLicense.getExpiryDate().get().toDate();
        }
        // notBefore and the maintenance start both come from the creation date.
        this.notBefore = _upmPluginLicense.getCreationDate().toDate();
        this.maintenanceStartDate = _upmPluginLicense.getCreationDate().toDate();
        Option<DateTime> maintenanceExpiryDate = _upmPluginLicense.getMaintenanceExpiryDate();
        if (maintenanceExpiryDate.isDefined()) {
            this.maintenanceEndDate = maintenanceExpiryDate.get().toDate();
        }
        // The support window mirrors the license's validity window, so a license without an expiry
        // date has a null support end, and isSupportDatePassed then returns false.
        this.supportStartDate = this.notBefore;
        this.supportEndDate = this.notAfter;

        this.isEvaluation = _upmPluginLicense.isEvaluation();

        // The license type is the enum constant's name, and evaluations get " - Evaluation"
        // appended; for example, type T becomes "T - Evaluation".
        this.licenseType = _upmPluginLicense.getLicenseType().name();
        if (this.isEvaluation) {
            this.licenseType = this.licenseType + " - Evaluation";
        }

    }

    private I18nHelper getI18nHelper() {
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
    }


    /**
     * False when no maintenance end date is known; true only once that date is strictly before
     * now.
     */
    public boolean isMaintenanceDatePassed() {
        Date dt = getMaintenanceEndDate();
        return dt != null && dt.before(Calendar.getInstance().getTime());
    }

    public boolean isSupportDatePassed() {
        Date dt = getSupportEndDate();
        return dt != null && dt.before(Calendar.getInstance().getTime());
    }


    public PluginLicense getUpmPluginLicense() {
        return upmPluginLicense;
    }

    public String getHolder() {
        return holder;
    }

    public String getSubject() {
        return subject;
    }

    public Date getIssued() {
        return issued;
    }

    public Date getNotAfter() {
        return notAfter;
    }

    public Date getNotBefore() {
        return notBefore;
    }

    public Date getMaintenanceStartDate() {
        return maintenanceStartDate;
    }

    public Date getMaintenanceEndDate() {
        return maintenanceEndDate;
    }

    public Date getSupportStartDate() {
        return supportStartDate;
    }

    public Date getSupportEndDate() {
        return supportEndDate;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public String getConsumerType() {
        return consumerType;
    }

    public int getConsumerAmount() {
        return consumerAmount;
    }

    public String getIssuer() {
        return issuer;
    }

    public boolean isEvaluation() {
        return isEvaluation;
    }
}
