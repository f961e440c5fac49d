/*
 * Builds the TrueLicense LicenseParam for a product: its subject, preference store, key store and
 * cipher password, all drawn from a ProductInfoProvider. getLicenseParam builds it once and caches
 * it. The key store opens its stream lazily through IssuerKeysPathResolver, searching a list of
 * paths with the plugin class loader. The alias and passwords are read from the provider each time
 * the library asks for them.
 */
package fr.garbelia.jira.apm.api.content;

import com.google.common.collect.Lists;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseParam;

import fr.garbelia.jira.apm.api.license.storer.IssuerKeysPathResolver;
import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

public class LicenseParamProvider {

	/**
	 * Filled by the first getLicenseParam call and reused afterwards.
	 */
	protected LicenseParam param = null; 
	
	protected ProductInfoProvider productInfoProvider;

	private InputStream privateKeyStream;
	
	private IssuerKeysPathResolver issuerKeysPathResolver;
	
	/**
	 * Not set by this class's constructor; PluginLicenseParamProvider assigns it, and getStream
	 * passes it to the resolver as the only loader.
	 */
	protected ClassLoader pluginClassLoader;

	public LicenseParamProvider(ProductInfoProvider _productInfoProvider,IssuerKeysPathResolver _issuerKeysPathResolver) {
		productInfoProvider = _productInfoProvider;
		issuerKeysPathResolver = _issuerKeysPathResolver;
		
	}

	public LicenseParam getLicenseParam() {

		// The provider's name and paths are read only on this first call, so later changes to them
		// are not picked up.
		if(param == null) {
			param = createLicenseParam(
					getProductInfoProvider().getProductName(),
					getProductInfoProvider().getKeysPairStorePath(),
					getProductInfoProvider().getLicenseKeyStorePath(),
					getProductInfoProvider().getKeyStoreName()
					);
		}

		return param;
	}

	public ProductInfoProvider getProductInfoProvider() {
		return productInfoProvider;
	}

	/**
	 * Uses the system preferences node for the package of the provider's runtime class. Subclasses
	 * may override this method, and the built LicenseParam delegates to it.
	 */
	public Preferences getPreferences() {
		return Preferences.systemNodeForPackage(getProductInfoProvider().getClass() );
	}

	public LicenseParam createLicenseParam(final String _subject,final String _keysPairStorePath,final String _licenseKeyStorePath,final String _keyStoreName) {
		final KeyStoreParam privateKeyStoreParam = getKeyStoreParam(_keysPairStorePath, _licenseKeyStorePath,_keyStoreName);
		// Uses the private cipher param, whose password comes from getKeyPwdForCipher rather than
		// the key store's key password.
		final CipherParam privateCipherParam = getPrivateCipherParam();
		// Captured because an unqualified getPreferences() inside the anonymous LicenseParam would
		// resolve to its own method and recurse; this way any subclass override is used.
		final LicenseParamProvider lpp = this;

		final LicenseParam licenseParam = new LicenseParam() {
			public String getSubject() {
				return _subject;
			}

			public Preferences getPreferences() {
				return lpp.getPreferences();
			}

			public KeyStoreParam getKeyStoreParam() {
				return privateKeyStoreParam;
			}

			public CipherParam getCipherParam() {
				return privateCipherParam;
			}
		};
		return licenseParam;
	}

	protected CipherParam getCipherParam() {

		CipherParam cipherParam = new CipherParam() {
			public String getKeyPwd() {
				String keyPwd = null;
				keyPwd = getProductInfoProvider().getKeyPwd();
				keyPwd = getProductInfoProvider().getKeyPwdForCipher();
				return keyPwd;
			}
		};
		return cipherParam;
	}

	protected CipherParam getPrivateCipherParam() {

		CipherParam cipherParam = new CipherParam() {
			public String getKeyPwd() {
				String keyPwd = null;
				keyPwd = getProductInfoProvider().getKeyPwdForCipher();
				return keyPwd;
			}
		};
		return cipherParam;
	}

	protected CipherParam getPublicCipherParam() {

		CipherParam cipherParam = new CipherParam() {
			public String getKeyPwd() {
				String keyPwd = null;
				keyPwd = getProductInfoProvider().getKeyPwd();
				return keyPwd;
			}
		};
		return cipherParam;
	}

	protected KeyStoreParam getKeyStoreParam(final String _keysPairStorePath,final String _licenseKeyStorePath,final String _keyStoreName) {
		final KeyStoreParam privateKeyStoreParam = new KeyStoreParam() {

			public InputStream getStream() throws IOException {

				// Passed to the resolver in this order: key store name, key pair store path, then
				// the resolver's default root path.
				List<String> paths = new ArrayList<String>();
				paths.add(_keyStoreName);
				paths.add(_keysPairStorePath);
				paths.add(issuerKeysPathResolver.getDefaultRootPath().getPath() );

				// Resolved again on every call, so each request from the library gets a freshly
				// resolved stream.
				InputStream in = issuerKeysPathResolver.resolveInputStreamFromPaths(
						paths
						,Lists.newArrayList(pluginClassLoader)
						);
				return in;
			}

			public String getAlias() {
				String alias = getProductInfoProvider().getAlias();
				return alias;
			}

			public String getStorePwd() {
				String storePwd = getProductInfoProvider().getStorePwd();
				return storePwd;
			}

			public String getKeyPwd() {
				String keyPwd = getProductInfoProvider().getKeyPwd();
				return keyPwd;
			}
		};
		return privateKeyStoreParam;
	}

	/**
	 * Only stored and returned here; createLicenseParam does not read it.
	 */
	public InputStream getPrivateKeyStream() {
		return privateKeyStream;
	}

	public void setPrivateKeyStream(InputStream privateKeyStream) {
		this.privateKeyStream = privateKeyStream;
	}

}
