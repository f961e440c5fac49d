/*
 * Holds a LicenseContent together with the ExtraWrapper over its extra data, so the two travel as
 * one value. The references are stored as given and have no setters.
 */
package fr.garbelia.jira.apm.api.content;

import de.schlichtherle.license.LicenseContent;

public class ExtendedLicenseContent {
	 
	 private LicenseContent licenseContent;
	 private ExtraWrapper extraWrapper;
	 
	 public ExtendedLicenseContent (LicenseContent _licenseContent,ExtraWrapper _extraWrapper) {
		licenseContent = _licenseContent;
		extraWrapper = _extraWrapper;
	 }

	public LicenseContent getLicenseContent() {
		return licenseContent;
	}

	public ExtraWrapper getExtraWrapper() {
		return extraWrapper;
	}

}
