/*
 * Declares license queries for a product: whether a license is set up, installed and valid, each
 * with a verbose form, plus its plugin keys, a license check that reports into an error
 * collection, an HTML message per key and evaluation status.
 */
package fr.garbelia.jira.apm.api.product;

import com.atlassian.jira.util.ErrorCollection;

import java.util.List;

public interface Product {

	boolean isLicenseSetup();
	boolean isLicenseSetup(boolean _verbose);

	boolean isLicenseInstalled();
	boolean isLicenseInstalled(boolean _verbose);

	boolean isLicenseValid();
	boolean isLicenseValid(boolean _verbose);

	List<String> getLicensedPluginKeys();
	String getPluginKey();

	void checkLicense(ErrorCollection es);
	String getLicenseHtmlMessage(String key);
	
	boolean isEvaluationLicense();
}
