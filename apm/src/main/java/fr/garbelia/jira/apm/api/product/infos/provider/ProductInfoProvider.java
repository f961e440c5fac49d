/*
 * Declares what a licensed product exposes: store passwords, aliases, key store names and paths,
 * the product name and key, its plugin modules by key, and vendor and help URLs. PRIVATE and
 * PUBLIC are the mode values that choose between the private and public key material.
 */
package fr.garbelia.jira.apm.api.product.infos.provider;

import fr.garbelia.jira.apm.api.product.infos.PluginInfos;

import java.util.Map;

public interface ProductInfoProvider {
	public static final String PRIVATE = "private";
	public static final String PUBLIC = "public";

	public String getStorePwd();

	public String getAlias();

	public String getPrivateAlias();

	public String getPublicAlias();

	public String getKeyPwd();

	public String getKeyPwdForCipher();

	public String getProductName();

	public String getProductKey();

	public Map<String, PluginInfos> getProductModules();

	public String getKeysPairStorePath();

	public String getLicenseKeyStorePath();

	public String getKeyStoreName();

	public String getPrivateKeyStoreName();

	public String getPublicKeyStoreName();

	public String getCompanyUrl();

	public String getVendorName();

	public String getVendorUrl();

	public String getSupportUrl();

	public String getDocumentationUrl();

	public String getPurchaseUrl();
}
