/*
 * Contract for validating a plugin license, telling whether a license is set up, and giving the
 * plugin key and its UPM license.
 */
package fr.garbelia.jira.apm.api.checker;

import com.atlassian.upm.api.license.entity.PluginLicense;

public interface LicenseChecker {

	boolean validateLicense();

	boolean isLicenseSetup();

	String getPluginKey();

	public PluginLicense getPluginLicense();
}
