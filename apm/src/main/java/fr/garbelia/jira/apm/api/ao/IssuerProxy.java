/*
 * Exposes key store settings through getters only: public and private passwords, aliases and key
 * store names, plus a key store path. SUBJECT_PREFIX, PUBLIC_KEY and PRIVATE_KEY have no getter
 * here. The key store name constants hold shortened values that differ from the constant names.
 */
package fr.garbelia.jira.apm.api.ao;

public interface IssuerProxy {

	String SUBJECT_PREFIX = "SUBJECT_PREFIX";
	String PUBLIC_PASSWORD = "PUBLIC_PASSWORD";
	String PRIVATE_PASSWORD = "PRIVATE_PASSWORD";
	String PUBLIC_ALIAS = "PUBLIC_ALIAS";
	String PRIVATE_ALIAS = "PRIVATE_ALIAS";
	String PUBLIC_KEY_STORE_NAME = "PUBLIC_KS_NAME";
	String PRIVATE_KEY_STORE_NAME = "PRIVATE_KS_NAME";
	String KEY_STORE_PATH = "KEY_STORE_PATH";
	String PUBLIC_KEY = "PUBLIC_KEY";
	String PRIVATE_KEY = "PRIVATE_KEY";

	String getPrivatePassword();

	String getPublicPassword();

	String getPrivateAlias();

	String getPublicAlias();

	String getPrivateKeyStoreName();

	String getPublicKeyStoreName();

	String getKeyStorePath();
}
