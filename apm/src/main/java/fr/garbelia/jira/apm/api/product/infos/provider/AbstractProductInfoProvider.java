/*
 * Base for product info providers. It supplies fixed key store names, paths, aliases and
 * passwords, and chooses the alias, key store name and key password by mode. Subclasses provide
 * the plugin keys and the product infos registry, and getProductModules joins the two and caches
 * the result. Only the one-argument constructor sets the mode, and the mode-dependent methods need
 * it to be PUBLIC or PRIVATE.
 */
package fr.garbelia.jira.apm.api.product.infos.provider;

import de.schlichtherle.util.ObfuscatedString;

import fr.garbelia.jira.apm.api.product.infos.AbstractProductInfos;
import fr.garbelia.jira.apm.api.product.infos.PluginInfos;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;

public abstract class AbstractProductInfoProvider implements ProductInfoProvider {

	/**
	 * Both passwords are built once when the class loads and are shared by every provider.
	 */
	private static final String PUBLIC_PASSWORD = new ObfuscatedString(new long[] { -7121141845371582568L,
			-4421348358101207653L, 7341909582862698631L, -7116116771660035285L }).toString();
	private static final String PRIVATE_PASSWORD = new ObfuscatedString(new long[] { 4275753650954695495L,
			3349175347951174557L, 1484702728604316525L, -8038848542800997097L }).toString();
	private static final String PRIVATE_ALIAS = "MinyaaPrivateKey";
	private static final String PUBLIC_ALIAS = "MinyaaPublicKey";
	private static final String KEYSPAIR_STORE_PATH = "keysPair/";
	private static final String PRODUCT_KEY_STORE_PATH = "product/";
	private static final String PRODUCT_PRIVATE_KEY_STORE_NAME = "privateKeyStore";
	private static final String PRODUCT_PUBLIC_KEY_STORE_NAME = "publicKeyStore";

	/**
	 * Stays null after the no-argument constructor, in which case getKeyPwd, getAlias and
	 * getKeyStoreName throw NullPointerException when they call equals on it.
	 */
	private String mode;

	private Map<String, PluginInfos> productModules = new LinkedMap();

	public AbstractProductInfoProvider() {
	}

	public AbstractProductInfoProvider(String mode) {
		this.mode = mode;
	}

	protected abstract Collection<String> getPluginsKeys();

	protected abstract AbstractProductInfos getProductInfos();

	/**
	 * The cast in the loop needs each other provider to extend this class, or it throws
	 * ClassCastException. Because the default checkProductInfoProvider does nothing, nothing is
	 * checked in either direction unless a subclass overrides it.
	 */
	public void checkProductInfoProviders(Collection<ProductInfoProvider> _otherProductInfoProviders) {
		// cross-check this provider and every other provider in both directions
		for (final ProductInfoProvider productInfoProvider : _otherProductInfoProviders) {
			checkProductInfoProvider(productInfoProvider);
			((AbstractProductInfoProvider) productInfoProvider)
					.checkProductInfoProvider(this);
		}
	}
	
	public void checkProductInfoProvider(ProductInfoProvider _otherProductInfoProvider) {
		// other extensions can check for integrity of this extension here
	}

	/**
	 * The result is cached on the first call. An empty result is not cached, so the lookup runs
	 * again on each call until it returns at least one entry.
	 */
	public Map<String, PluginInfos> getProductModules() {
		if (productModules.isEmpty()) {
			productModules.putAll(getProductInfos().getPluginInfos(getPluginsKeys()));
		}
		return productModules;
	}

	public String getStorePwd() {
		return PUBLIC_PASSWORD;
	}

	public String getKeyPwdForCipher() {
		return PRIVATE_PASSWORD;
	}

	/**
	 * Only PRIVATE mode gets the key password; PUBLIC mode gets null, as does any other mode.
	 */
	public String getKeyPwd() {
		if (this.mode.equals(PRIVATE)) {
			return getKeyPwdForCipher();
		}
		return null;
	}

	public String getPrivateAlias() {
		return PRIVATE_ALIAS;
	}

	public String getPublicAlias() {
		return PUBLIC_ALIAS;
	}

	public String getKeysPairStorePath() {
		return KEYSPAIR_STORE_PATH;
	}

	public String getLicenseKeyStorePath() {
		return PRODUCT_KEY_STORE_PATH;
	}

	public String getPrivateKeyStoreName() {
		return PRODUCT_PRIVATE_KEY_STORE_NAME;
	}

	public String getPublicKeyStoreName() {
		return PRODUCT_PUBLIC_KEY_STORE_NAME;
	}

	/**
	 * Final, so subclasses can change the result only by overriding the alias getters; any mode
	 * other than the two constants gives null.
	 */
	public final String getAlias() {
		if (this.mode.equals(PUBLIC)) {
			return getPublicAlias();
		}
		if (this.mode.equals(PRIVATE)) {
			return getPrivateAlias();
		}
		return null;
	}

	/**
	 * Picks the store name by mode with the same rule as getAlias.
	 */
	public final String getKeyStoreName() {
		if (this.mode.equals(PUBLIC)) {
			return getPublicKeyStoreName();
		}
		if (this.mode.equals(PRIVATE)) {
			return getPrivateKeyStoreName();
		}
		return null;
	}

}
