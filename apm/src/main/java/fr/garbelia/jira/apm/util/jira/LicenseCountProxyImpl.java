/*
 * Reports the active user count as Jira's billable user total, fetching the LicenseCountService
 * from OSGi on first use and caching it in the instance.
 */
package fr.garbelia.jira.apm.util.jira;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.license.LicenseCountService;

public class LicenseCountProxyImpl implements LicenseCountProxy {
	
	private LicenseCountService licenseCountService;

    /**
     * Lazily looked up; each instance keeps its own reference.
     */
    public LicenseCountService getLicenseCountService() {
        if (licenseCountService == null) {
            licenseCountService = ComponentAccessor.getOSGiComponentInstanceOfType(LicenseCountService.class);
        }

        return licenseCountService;
    }

    public int getActiveUserCount() {
        int activeUserCount = -1;

        // Number of billable users
        activeUserCount = getLicenseCountService().totalBillableUsers();

        return activeUserCount;
    }
}
