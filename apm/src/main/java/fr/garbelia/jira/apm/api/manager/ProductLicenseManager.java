package fr.garbelia.jira.apm.api.manager;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.IllegalPasswordException;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseContentException;
import de.schlichtherle.license.LicenseContentValidationsException;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseNotary;
import de.schlichtherle.license.LicenseParam;
import de.schlichtherle.license.NoLicenseInstalledException;
import de.schlichtherle.license.PrivacyGuard;
import de.schlichtherle.xml.GenericCertificate;

import fr.garbelia.jira.apm.api.Product;
import fr.garbelia.jira.apm.api.content.ConsumerTypes;
import fr.garbelia.jira.apm.api.content.ExtraWrapper;
import fr.garbelia.jira.apm.api.content.LicenseParamProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * The implementation of {@link LicenseManager} provides functionality to
 * install/uninstall, store/load, verify license key. License keys are stored
 * through a {@link PluginLicensesHolder} when one is given, otherwise in the
 * Preferences.
 *
 * @see LicenseManager
 */
public class ProductLicenseManager extends LicenseManager {

	/**
	 * License keys are stored through licensePluginHolder when it is not null, and read from the
	 * Preferences otherwise. The storage key is the product name given at construction.
	 */
	private Logger log = Logger.getLogger(Product.APM_API);
	private PluginLicensesHolder licensePluginHolder;
	private LicenseParamProvider licenseParamProvider;
	private PrivacyGuard publicGuard;
	private List warningCauses;
	private String preferenceKey;

	/**
	 * Constructor specifying the context with license parameters which are
	 * necessary to install or verify license key, plus licensePluginHolder to
	 * store the license key.
	 *
	 * @param _licenseParamProvider
	 *            the context with license parameters.
	 * @param _licensePluginHolder
	 *            ability to store and read the License Key.
	 * 
	 * @throws NullPointerException
	 * @throws IllegalPasswordException
	 */
	public ProductLicenseManager(LicenseParamProvider _licenseParamProvider, PluginLicensesHolder _licensePluginHolder) throws NullPointerException, IllegalPasswordException {

		// super must run first and needs the LicenseParam, so a null provider fails here with a
		// NullPointerException.
		super(_licenseParamProvider.getLicenseParam());
		this.licenseParamProvider = _licenseParamProvider;
		this.licensePluginHolder = _licensePluginHolder;
		// Each product stores its key under its own name. A null name makes getPreferenceKey fall
		// back to PREFERENCES_KEY.
		setPreferenceKey(_licenseParamProvider.getProductInfoProvider().getProductName());
	}

	/**
	 * Tests if we used Server License
	 *
	 * @return boolean value
	 */
	public boolean isServerBasedLicense() {

		// This returns false both when nothing is installed and when the stored key fails; those
		// exceptions are only printed. Each call runs a full verify.
		boolean isServerBasedLicense = false;

		LicenseContent lc = null;

		try {
			lc = this.getLicenseContent();
			isServerBasedLicense = isServerBasedLicense(lc);
		} catch (NoLicenseInstalledException e) {
			e.printStackTrace();
		} catch (LicenseContentException e) {
			e.printStackTrace();
		}

		return isServerBasedLicense;
	}

	/**
	 * Tests if the given license content is server based.
	 *
	 * @param _licenseContent
	 *            : the {@link LicenseContent} to assess.
	 * @return true if the consumer type is server based.
	 * @throws NullPointerException
	 *             if underlying licenseContent is a null value.
	 */
	public boolean isServerBasedLicense(LicenseContent _licenseContent) throws NullPointerException {

		if (_licenseContent == null) {
			throw new NullPointerException("LicenseContent can not be null");
		}

		boolean isServerBasedLicense = false;

		// A null consumer type throws a NullPointerException here, because equals is called on the
		// content's value.
		isServerBasedLicense = _licenseContent.getConsumerType().equals(ConsumerTypes.SERVER_BASED);

		return isServerBasedLicense;
	}

	/**
	 * Tests if we used User License
	 *
	 * @return boolean value
	 */
	public boolean isUserBasedLicense() {

		boolean isUserBasedLicense = false;

		LicenseContent lc = null;

		try {
			lc = this.getLicenseContent();
			isUserBasedLicense = isUserBasedLicense(lc);
		} catch (NoLicenseInstalledException e) {
			e.printStackTrace();
		} catch (LicenseContentException e) {
			e.printStackTrace();
		}

		return isUserBasedLicense;
	}

	/**
	 * Tests if the given license content is user based.
	 *
	 * @param _licenseContent: the {@link LicenseContent} to assess.
	 * @return boolean
	 * @throws NullPointerException if underlying licenseContent is a null value.
	 */
	public boolean isUserBasedLicense(LicenseContent _licenseContent) {

		if (_licenseContent == null) {
			throw new NullPointerException("LicenseContent can not be null");
		}

		boolean isServerBasedLicense = false;

		// This has the same null consumer type rule as isServerBasedLicense.
		isServerBasedLicense = _licenseContent.getConsumerType().equals(ConsumerTypes.USER_BASED);

		return isServerBasedLicense;
	}

	/**
	 * Retrieve the current LicenseContent from the License thanks to the
	 * internal {@link LicenseManager#verify()} method
	 *
	 * @return the LicenseContent
	 * @throws NoLicenseInstalledException
	 * @throws LicenseContentException
	 */
	public LicenseContent getLicenseContent() throws NoLicenseInstalledException, LicenseContentException {

		LicenseContent licenseContent = null;
		try {
			// NoLicenseInstalledException is rethrown unchanged so callers can tell "nothing
			// installed" apart from a broken key. Every other failure is logged and wrapped in
			// LicenseContentException, keeping only its message.
			licenseContent = this.verify();
			return licenseContent;
		} catch (NoLicenseInstalledException nie) {
			log.info(nie.getLocalizedMessage());
			throw nie;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new LicenseContentException(e.getLocalizedMessage());
		}
	}

	/**
	 * Retrieve the LicenseContent from a Base64 String representing a Key,
	 * verified by the license notary.
	 *
	 * @param _keyString
	 *            : String representing the Key of a License.
	 * 
	 * @return value
	 * 
	 * @throws NoLicenseInstalledException
	 * @throws LicenseContentException
	 */
	public LicenseContent getLicenseContent(String _keyString) throws NoLicenseInstalledException, LicenseContentException {

		LicenseContent licenseContent = null;
		try {
			// The key text must be Base64. A null string raises a NullPointerException, which the
			// generic catch turns into a LicenseContentException. Only the notary signature is
			// checked here; validate is not called, so subject and dates are not checked.
			byte[] keyBytes = Base64.decodeBase64(_keyString.getBytes());

			GenericCertificate certificate = this.getPrivacyGuard().key2cert(keyBytes);
			this.getLicenseNotary().verify(certificate);
			licenseContent = (LicenseContent) certificate.getContent();

			return licenseContent;
		} catch (NoLicenseInstalledException nie) {
			log.info(nie.getLocalizedMessage());
			throw nie;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new LicenseContentException(e.getLocalizedMessage());
		}
	}

	/**
	 * Retrieve the current LicenseContent from a File containing the Key thanks
	 * to internal method <code>loadLicenseKey(File)</code> which parses the
	 * content of the File to byte array
	 *
	 * @param _keyFile
	 * @return the LicenseContent
	 * @throws NoLicenseInstalledException
	 * @throws LicenseContentException
	 */
	public LicenseContent getLicenseContent(File _keyFile) throws NoLicenseInstalledException, LicenseContentException {

		LicenseContent licenseContent = null;

		try {
			// Like the String overload, this checks only the signature and not the content rules.
			byte[] key = this.loadLicenseKey(_keyFile);

			GenericCertificate certificate = this.getPrivacyGuard().key2cert(key);
			this.getLicenseNotary().verify(certificate);
			licenseContent = (LicenseContent) certificate.getContent();

			return licenseContent;
		} catch (NoLicenseInstalledException nie) {
			log.info(nie.getLocalizedMessage());
			throw nie;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new LicenseContentException(e.getLocalizedMessage());
		}
	}

	/**
	 * Tests whether an installed license could be retrieved and verified.
	 *
	 * @return boolean, true if there is a license installed, false otherwise.
	 */
	public boolean isLicenseSetup() {

		boolean isLicenseSetup = false;

		try {
			// This gives false when nothing is installed (logged as a warning) and also when
			// verification fails (logged as an error).
			isLicenseSetup = this.getLicenseContent() != null;
		} catch (NoLicenseInstalledException nie) {
			log.warn(nie.getLocalizedMessage());
		} catch (LicenseContentException e) {
			log.error(e.getMessage(), e);
		}

		return isLicenseSetup;
	}

	/**
	 * Writes the key directly into the Preferences, or removes it from them
	 * when the key is null.
	 *
	 * @param key
	 */
	protected synchronized void _setLicenseKey(byte[] key) {

		// This writes to the Preferences directly and bypasses licensePluginHolder.
		// moveExistingLicence calls it with null to delete the old entry.
		final Preferences prefs = getLicenseParam().getPreferences();

		if (key != null) {
			prefs.putByteArray(this.getPreferenceKey(), key);
		} else {
			prefs.remove(this.getPreferenceKey());
		}
	}

	protected synchronized void setLicenseKey(final byte[] key) {

		if (this.licensePluginHolder != null) {
			// The holder stores text, so bytes are Base64-encoded; for example {0x01, 0x02, 0x03}
			// becomes "AQID". getLicenseKey decodes under the same key. A null key is passed to
			// the holder as null.
			String base64Key = key != null ? new String(Base64.encodeBase64(key)) : null;
			this.licensePluginHolder.storeLicenseKey(getPreferenceKey(), base64Key);
		}
	}

	/**
	 * Unique setter for the PreferenceKey used by the Manager, because
	 * it is used in both setLicenseKey and getLicenseKey.
	 *
	 * @param _preferenceKey to set.
	 */
	protected void setPreferenceKey(String _preferenceKey) {
		this.preferenceKey = _preferenceKey;
	}

	/**
	 * Unique getter for the PreferenceKey used by the Manager, because
	 * it is used in both setLicenseKey and getLicenseKey.
	 *
	 * @return String representing the key used by the Manager
	 */
	protected String getPreferenceKey() {

		if (this.preferenceKey != null) {
			return this.preferenceKey;
		} else {
			return LicenceConstants.PREFERENCES_KEY;
		}
	}

	/**
	 * This method simply delegates to the <code>super</code> one.
	 *
	 * @throws Exception
	 */
	protected synchronized void store(LicenseContent content, LicenseNotary notary, File file) throws Exception {

		super.store(content, notary, file);
	}

	/**
	 * Returns the {@link PrivacyGuard} built on the PUBLIC key parameters.
	 *
	 * return public PrivacyGuard
	 */
	protected synchronized PrivacyGuard getPrivacyGuard() {

		// key2cert in the getLicenseContent overloads and cert2key in create both go through this
		// public-key guard.
		return this.getPublicPrivacyGuard();
	}

	/**
	 * Returns the {@link PrivacyGuard} for PUBLIC key, created on first use.
	 *
	 * return public PrivacyGuard used for verifying licenses
	 */
	protected synchronized PrivacyGuard getPublicPrivacyGuard() {

		// The guard is built lazily. This method is synchronized, so one manager creates at most
		// one guard.
		if (null == this.publicGuard) {
			this.publicGuard = new PrivacyGuard(getPublicCipherParam());
		}

		return this.publicGuard;
	}

	/**
	 * Returns the {@link CipherParam} for PUBLIC key.
	 *
	 * @return CipherParam for public key used for verifying licenses
	 */
	protected CipherParam getPublicCipherParam() {
		CipherParam cipherParam = new CipherParam() {
			public String getKeyPwd() {

				String keyPwd = null;

				// The password is read from the provider on every call and is not cached here.
				keyPwd = licenseParamProvider.getProductInfoProvider().getStorePwd();

				return keyPwd;
			}
		};

		return cipherParam;
	}

	/**
	 * Load the bytes from the persistent store. When a licensePluginHolder is
	 * available the Base64 key is read from it, and a key still stored in the
	 * Preferences is moved to it; otherwise the bytes are read from the
	 * Preferences of the LicenseParam.
	 *
	 * @return the Bytes
	 */
	protected byte[] getLicenseKey() {

		byte[] licenseKey = null;

		if (this.licensePluginHolder != null) {
			String rawLicenseKey = this.licensePluginHolder.readLicenseKey(this.getPreferenceKey());

			// If the holder has nothing, any key still in the Preferences is moved into the
			// holder. The result is null when neither store holds a key.
			if (rawLicenseKey == null) {
				licenseKey = this.moveExistingLicence(this.getPreferenceKey());
			} else {
				licenseKey = Base64.decodeBase64(rawLicenseKey.getBytes());
			}

			return licenseKey;
		} else {
			return getLicenseParam().getPreferences().getByteArray(this.getPreferenceKey(), null);
		}
	}

	/**
	 * Moves a key found in the Preferences to the licensePluginHolder.
	 *
	 * @param _preferenceKey
	 * @return the moved key, or null if none was stored.
	 */
	private byte[] moveExistingLicence(String _preferenceKey) {

		byte[] licenseKey = getLicenseParam().getPreferences().getByteArray(_preferenceKey, null);

		if (licenseKey != null) {
			// The key is written to the holder before it is deleted from the Preferences. If
			// storing throws, the remove never runs, so the key is not lost.
			this.setLicenseKey(licenseKey);
			this._setLicenseKey(null); // And finally delete from Preferences
			return licenseKey;
		}

		return null;
	}

	/**
	 * Define the warningsCauses errors types.
	 *
	 * @return the list of warning causes.
	 */
	protected List getWarningCauses() {

		// This list is built on first use and shared by every validateOnCreate call on this
		// manager.
		if (this.warningCauses == null) {
			this.warningCauses = new ArrayList<String>();
			this.warningCauses.add(LicenceConstants.EXC_LICENSE_IS_NOT_YET_VALID);
		}

		return this.warningCauses;
	}

	/**
	 * Override the {@link LicenseManager#create(LicenseContent, LicenseNotary)}
	 *
	 * @param content
	 * @param notary
	 * @return the created value.
	 * @throws Exception
	 */
	synchronized protected byte[] create(LicenseContent content, LicenseNotary notary) throws Exception {

		// On creation, validation problems are logged and signing still goes ahead, so invalid
		// content can still be signed.
		this.initialize(content);
		try {
			this.validateOnCreate(content, true);
		} catch (LicenseContentValidationsException e) {
			// validation problems are only logged on creation
			e.printStackTrace();
			log.error(e.getLocalizedMessage(), e);
		}
		GenericCertificate certificate = notary.sign(content);

		byte[] key = this.getPrivacyGuard().cert2key(certificate);

		return key;
	}

	/**
	 *
	 * @param _licenseContent
	 * @throws LicenseContentException if the content is not valid.
	 * @see {@link LicenseManager#validate(LicenseContent)}
	 */
	synchronized protected void validate(LicenseContent _licenseContent) throws LicenseContentException {

		try {
			this.validateOnCreate(_licenseContent, false);
		} catch (LicenseContentValidationsException lcve) {

			// Only when expiry is the single problem does validate return normally. Expired plus
			// any other problem still throws, and so does any message not equal to the constant.
			if (lcve.getErrorMessages().size() == 1 && lcve.getErrorMessages().contains(LicenceConstants.EXC_LICENSE_HAS_EXPIRED)) {
				// an expired license alone is not treated as an error here
			} else {
				throw new LicenseContentException(lcve.getLocalizedMessage());
			}

		}
	}

	/**
	 * Validate the given content object. This method should be called by
	 * {@link #create}, {@link #install} and {@link #verify} in order to ensure
	 * the content object has been initialized properly and has consistant
	 * attributes.
	 *
	 * @param _content
	 *            the content to validate.
	 * @param _onCreate
	 *            if the method is called by #create().
	 * @throws LicenseContentValidationsException
	 */
	synchronized protected void validateOnCreate(LicenseContent _content, boolean _onCreate) throws LicenseContentValidationsException {

		// All checks add to one exception instead of stopping at the first failure, so the caller
		// gets every problem at once. The exception is thrown only if at least one message was
		// added.
		LicenseContentValidationsException lcvException = new LicenseContentValidationsException();

		List warningCauses = this.getWarningCauses();

		final LicenseParam param = this.getLicenseParam();

		/**
		 * Checks if the subject contained in the license content is the same as
		 * the One defined in the parameters
		 */
		if (!param.getSubject().equals(_content.getSubject())) {
			lcvException.addRootCause(LicenceConstants.EXC_INVALID_SUBJECT, warningCauses);
		}

		if (_content.getHolder() == null) {
			lcvException.addRootCause(LicenceConstants.EXC_HOLDER_IS_NULL, warningCauses);
		}

		if (_content.getIssuer() == null) {
			lcvException.addRootCause(LicenceConstants.EXC_ISSUER_IS_NULL, warningCauses);
		}

		if (_content.getIssued() == null) {
			lcvException.addRootCause(LicenceConstants.EXC_ISSUED_IS_NULL, warningCauses);
		}

		// now is read once, so both date checks compare against the same instant.
		final Date now = new Date(), notBefore = _content.getNotBefore(), notAfter = _content.getNotAfter();

		// they may be null, the license is valid from/to infinity
		if (notBefore != null && notAfter != null && notAfter.before(notBefore)) {
			// A null bound means the license is open on that side. Example: notBefore on the 10th
			// and notAfter on the 5th adds EXC_LICENSE_DATE_NOT_SEQUENTIAL.
			lcvException.addRootCause(LicenceConstants.EXC_LICENSE_DATE_NOT_SEQUENTIAL, warningCauses);
		}

		// The window against now is checked only when not creating, so a license can be signed
		// before its notBefore.
		if (!_onCreate) {
			// they may be null, the license is valid from/to infinity
			if (notBefore != null && now.before(notBefore)) {
				lcvException.addRootCause(LicenceConstants.EXC_LICENSE_IS_NOT_YET_VALID, warningCauses);
			}
			if (notAfter != null && now.after(notAfter)) {
				lcvException.addRootCause(LicenceConstants.EXC_LICENSE_HAS_EXPIRED, warningCauses);
			}
		}

		// check the consumer type
		final String consumerType = _content.getConsumerType();

		if (consumerType == null) {
			lcvException.addRootCause(LicenceConstants.EXC_CONSUMER_TYPE_IS_NULL, warningCauses);
		}
		// Note that other consumer type strings are allowed!

		// Extra validation
		final ExtraWrapper ewLicense = new ExtraWrapper((Map) _content.getExtra());
		// The consumer amount is checked only for commercial licenses. For example, an amount of 0
		// adds EXC_CONSUMER_AMOUNT_IS_NOT_POSITIVE.
		if (ewLicense.isCommercial()) {
			// Validation for COMMERCIAL
			if (_content.getConsumerAmount() <= 0) {
				lcvException.addRootCause(LicenceConstants.EXC_CONSUMER_AMOUNT_IS_NOT_POSITIVE, warningCauses);
			}
		} else if (ewLicense.isEvaluation()) {
		}

		if (lcvException.getErrorMessages().size() > 0) {
			throw lcvException;
		}
	}

	/**
	 * Verify Key given as a Base64 String
	 *
	 * @param _keyString
	 *            String representation of the Key
	 * @return LicenseContent
	 * @throws Exception
	 */
	public LicenseContent verify(String _keyString) throws Exception {

		LicenseContent licenseContent = null;

		try {
			// Decode the Base64 version of the Key to plain text Key
			byte[] keyBytes = Base64.decodeBase64(_keyString.getBytes());

			// Verify the plain text Key

			licenseContent = this.verify(keyBytes);

			return licenseContent;

		} catch (LicenseContentException lce) {
			// Nothing to do, just throw it as previous Exception is clear
			throw lce;
		} catch (IOException e) {
			LicenseContentException lce = new LicenseContentException("Update License failed ...");
			lce.initCause(e);
			throw lce;
		} catch (Exception e) {
			LicenseContentException lce = new LicenseContentException("Update License failed ...");
			lce.initCause(e);
			throw lce;
		}
	}

	/**
	 * Verify Key stored in the File version
	 *
	 * @param _keyFile
	 *            the File containing the Key
	 * @return LicenseContent
	 * @throws Exception
	 */
	public LicenseContent verify(File _keyFile) throws Exception {

		LicenseContent licenseContent = null;

		try {
			// Verify the plain text Key
			licenseContent = this.verify(this.loadLicenseKey(_keyFile));

			return licenseContent;
		} catch (LicenseContentException lce) {
			// Nothing to do, just throw it as previous Exception is clear
			throw lce;
		} catch (IOException e) {
			LicenseContentException lce = new LicenseContentException("Update License failed ...");
			lce.initCause(e);
			throw lce;
		} catch (Exception e) {
			LicenseContentException lce = new LicenseContentException("Update License failed ...");
			lce.initCause(e);
			throw lce;
		}
	}

	/**
	 * Test if Key in File Version is a valid key or not
	 *
	 * @param _keyFile
	 * @return boolean value
	 * @throws LicenseContentException
	 */
	public boolean isValidLicenseKeyFile(File _keyFile) throws LicenseContentException {

		// This never returns false; an invalid key always throws.
		boolean isValidLicenseKeyFile = false;

		try {
			// Verify the plain text Key
			this.verify(this.loadLicenseKey(_keyFile));

			isValidLicenseKeyFile = true;

			return isValidLicenseKeyFile;
		} catch (LicenseContentException lce) {
			// Nothing to do, just throw it as previous Exception is clear
			throw lce;
		} catch (IOException e) {
			LicenseContentException lce = new LicenseContentException("Update License failed ...");
			lce.initCause(e);
			throw lce;
		} catch (Exception e) {
			LicenseContentException lce = new LicenseContentException("Update License failed ...");
			lce.initCause(e);
			throw lce;
		}
	}

	/**
	 * Test if Key in Base64 String Version is a valid key or not
	 *
	 * @param _keyString
	 * @return boolean value
	 * @throws LicenseContentException
	 */
	public boolean isValidLicenseKeyFile(String _keyString) throws LicenseContentException {

		boolean isValidLicenseKeyFile = false;

		try {

			// Decode the Base64 version of the Key to plain text Key
			byte[] keyBytes = Base64.decodeBase64(_keyString.getBytes());

			// Verify the plain text Key
			this.verify(keyBytes);

			isValidLicenseKeyFile = true;

			return isValidLicenseKeyFile;
		} catch (LicenseContentException lce) {
			// Nothing to do, just throw it as previous Exception is clear
			throw lce;
		} catch (IOException e) {
			LicenseContentException lce = new LicenseContentException("Update License failed ...");
			lce.initCause(e);
			throw lce;
		} catch (Exception e) {
			LicenseContentException lce = new LicenseContentException("Update License failed ...");
			lce.initCause(e);
			throw lce;
		}
	}

	/**
	 * Update License from the specified File
	 *
	 * @param _keyFile
	 * @return LicenseContent
	 * @throws LicenseContentException
	 */
	public LicenseContent updateLicense(File _keyFile) throws LicenseContentException {

		LicenseContent newLicenseContent = null;

		try {
			// Verify the plain text Key : if ok then we install it
			newLicenseContent = this.verify(this.loadLicenseKey(_keyFile));

			// Install the key from the file
			this.install(_keyFile);

			return newLicenseContent;
		} catch (LicenseContentException lce) {
			// Nothing to do, just throw it as previous Exception is clear
			throw lce;
		} catch (IOException e) {
			LicenseContentException lce = new LicenseContentException("Update License failed ...");
			lce.initCause(e);
			throw lce;
		} catch (Exception e) {
			LicenseContentException lce = new LicenseContentException("Update License failed ...");
			lce.initCause(e);
			throw lce;
		}
	}

	/**
	 * Update License from the specified Base64 string version
	 *
	 * @param _keyString
	 *            ...
	 * @return LicenseContent
	 * @throws LicenseContentException
	 *             ...
	 */
	public LicenseContent updateLicense(String _keyString) throws LicenseContentException {

		// This follows the same steps as installLicense; only the failure message differs.
		LicenseContent newLicenseContent = null;

		try {
			// Decode the Base64 version of the Key to plain text Key
			byte[] keyBytes = Base64.decodeBase64(_keyString.getBytes());

			// Verify the plain text Key : if ok then we install it
			newLicenseContent = this.verify(keyBytes);

			// Store the new key in storage
			this.install(keyBytes, this.getLicenseNotary());

			return newLicenseContent;
		} catch (LicenseContentException lce) {
			// Nothing to do, just throw it as previous Exception is clear
			throw lce;
		} catch (IOException e) {
			LicenseContentException lce = new LicenseContentException("Update License failed ...");
			lce.initCause(e);
			throw lce;
		} catch (Exception e) {
			LicenseContentException lce = new LicenseContentException("Update License failed ...");
			lce.initCause(e);
			throw lce;
		}
	}

	/**
	 * Install License from the specified Base64 string version
	 *
	 * @param _keyString
	 *            ...
	 * @return LicenseContent
	 * @throws LicenseContentException
	 *             ...
	 */
	public LicenseContent installLicense(String _keyString) throws LicenseContentException {

		LicenseContent newLicenseContent = null;

		try {
			// Decode the Base64 version of the Key to plain text Key
			byte[] keyBytes = Base64.decodeBase64(_keyString.getBytes());

			// Verify the plain text Key : if ok then we install it
			newLicenseContent = this.verify(keyBytes);

			// Store the new key in storage
			this.install(keyBytes, this.getLicenseNotary());

			return newLicenseContent;
		} catch (LicenseContentException lce) {
			// Nothing to do, just throw it as previous Exception is clear
			throw lce;
		} catch (IOException e) {
			LicenseContentException lce = new LicenseContentException("Install License failed ...");
			lce.initCause(e);
			throw lce;
		} catch (Exception e) {
			LicenseContentException lce = new LicenseContentException("Install License failed ...");
			lce.initCause(e);
			throw lce;
		}
	}
}
