/*
 * Reads the Jira instance's license and answers questions about it: its type, user limits, server
 * id and whether it is a free kind. getInstance looks up the license details once, and each
 * instance then answers from that snapshot. The license service is looked up lazily and held in a
 * static field shared by all instances. A LicenseCheckException is thrown when no usable license
 * details are found.
 */
package fr.garbelia.jira.apm.util.jira;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.extras.api.LicenseManager;
import com.atlassian.extras.api.LicenseType;
import com.atlassian.extras.api.Product;
import com.atlassian.extras.api.jira.JiraLicense;
import com.atlassian.jira.application.ApplicationKeys;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.license.DefaultLicenseDetails;
import com.atlassian.jira.license.JiraLicenseManager;
import com.atlassian.jira.license.LicenseDetails;
import com.atlassian.jira.license.LicensedApplications;
import com.google.common.collect.Lists;

import fr.garbelia.jira.apm.api.exceptions.LicenseCheckException;

import io.atlassian.fugue.Option;

import java.util.List;

public class JiraLicenseServiceProxy {
	
	/**
	 * Cached after the first getJiraLicenseService call and reused by every instance; only
	 * getServerId reads it.
	 */
	private static JiraLicenseService jiraLicenseService;
    /**
     * Snapshot taken at construction; every type and user-limit query reads this object rather
     * than asking Jira again.
     */
    private DefaultLicenseDetails licenseDetails;

    protected JiraLicenseServiceProxy(final DefaultLicenseDetails _licenseDetails) {
        licenseDetails = _licenseDetails;
    }

    /**
     * Each call builds a new proxy from a fresh license lookup, so a license change shows up only
     * in instances made after it; throws whenever getJiraLicenseDetails does.
     */
    public static JiraLicenseServiceProxy getInstance() throws LicenseCheckException {
        return new JiraLicenseServiceProxy(getJiraLicenseDetails());
    }
    
    private static List<ApplicationKey> getApplicationKeys() {
    	// Order matters: getJiraLicenseDetails keeps the last key that has a defined license, so a
    	// later key here wins over an earlier one.
    	return Lists.newArrayList(ApplicationKeys.CORE, ApplicationKeys.SOFTWARE, ApplicationKeys.SERVICE_DESK);
    }

    protected static DefaultLicenseDetails getJiraLicenseDetails() throws LicenseCheckException {
        final JiraLicenseManager jiraLicenseManager = getJiraLicenseManager();
        
        Option<LicenseDetails> optionLicenseDetails = null;
        LicenseDetails licenseDetails = null;
        // Every key is checked, and each defined license overwrites the previous one; e.g. with
        // Core and Service Desk both licensed, the Service Desk details are returned.
        for (ApplicationKey anApplicationKey : getApplicationKeys()) {
            optionLicenseDetails = jiraLicenseManager.getLicense(anApplicationKey);
            if (optionLicenseDetails.isDefined()) {
            	licenseDetails = optionLicenseDetails.get();
            }
        }
         
        // Details of any other LicenseDetails implementation are rejected just like a missing
        // license, since the proxy stores a DefaultLicenseDetails.
        if (licenseDetails != null && licenseDetails instanceof DefaultLicenseDetails) {
        	return (DefaultLicenseDetails) licenseDetails;
        }
        throw new LicenseCheckException("No able to retrieve JIRA License Details.");
    }
    
    public String getLicenseType() throws LicenseCheckException {
    	// Returns the enum constant's name, e.g. "STARTER" for a starter license.
    	return licenseDetails.getLicenseType().name();
    }
    
    protected static JiraLicenseService getJiraLicenseService() {
        if (jiraLicenseService == null) {
            jiraLicenseService = ComponentAccessor.getComponentOfType(JiraLicenseService.class);
        }
        return jiraLicenseService;
    }
    
    public String getServerId() {
        return getJiraLicenseService().getServerId();
    }
    
    public int getMaximumNumberOfUsers() throws LicenseCheckException {
    	int maximumNumberOfUsers = 0;
    	LicensedApplications licensedApplications = licenseDetails.getLicensedApplications();
        // Keeps the highest user limit among the licensed applications; e.g. limits 10 and 25 give
        // 25, and no licensed applications gives 0.
        for (ApplicationKey applicationKey : licensedApplications.getKeys()) {
            maximumNumberOfUsers = Math.max(maximumNumberOfUsers, licensedApplications.getUserLimit(applicationKey));
        }
        return maximumNumberOfUsers;
    }
    
    public boolean isUnlimitedNumberOfUsers() throws LicenseCheckException {
    	return licenseDetails.isUnlimitedNumberOfUsers();
    }

    /**
     * Re-reads the license details rather than using an instance snapshot, then parses the raw
     * license string through the extras LicenseManager and extracts the Jira product license.
     */
    protected static JiraLicense getJiraLicense() throws LicenseCheckException {
    	DefaultLicenseDetails jiraLicenseDetails = getJiraLicenseDetails();
    	if (jiraLicenseDetails == null) {
    		throw new LicenseCheckException("No able to retrieve JIRA License.");
    	}
        return (JiraLicense) getLicenseManager().getLicense(jiraLicenseDetails.getLicenseString()).getProductLicense(Product.JIRA);
    }
    
    private static JiraLicenseManager getJiraLicenseManager() {
        return ComponentAccessor.getComponentOfType(JiraLicenseManager.class);
    }
    
    private static LicenseManager getLicenseManager() {
        // Fetched from the OSGi service registry rather than from the main component container.
        return ComponentAccessor.getOSGiComponentInstanceOfType(LicenseManager.class);
    }
    
    public boolean isAcademic() throws LicenseCheckException {
    	return LicenseType.ACADEMIC.equals(licenseDetails.getLicenseType());
    }
    
    public boolean isDemonstration() throws LicenseCheckException {
    	return LicenseType.DEMONSTRATION.equals(licenseDetails.getLicenseType());
    }
    
    public boolean isPersonnal() throws LicenseCheckException {
    	return LicenseType.PERSONAL.equals(licenseDetails.getLicenseType());
    }
    
    public boolean isOpenSource() throws LicenseCheckException {
    	return LicenseType.OPEN_SOURCE.equals(licenseDetails.getLicenseType());
    }
    
    public boolean isDeveloper() throws LicenseCheckException {
    	return LicenseType.DEVELOPER.equals(licenseDetails.getLicenseType());
    }
    
    public boolean isCommunity() throws LicenseCheckException {
    	return LicenseType.COMMUNITY.equals(licenseDetails.getLicenseType());
    }
    
    public boolean isStarterLicense() throws LicenseCheckException {
    	return LicenseType.STARTER.equals(licenseDetails.getLicenseType());
    }
    
    public boolean isFreeLicense() throws LicenseCheckException {
    	// Academic and starter licenses do not count as free here; only demonstration, open
    	// source, personal, developer and community do.
    	return isDemonstration() || isOpenSource() || isPersonnal() || isDeveloper() || isCommunity();
    }
}
