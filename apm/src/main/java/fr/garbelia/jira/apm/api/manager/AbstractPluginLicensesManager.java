/*
 * Manages the license of a Jira plugin, delegating storage, verification and update to a
 * ProductLicenseManager that is created lazily from the product info provider, the issuer key path
 * resolver, the plugin class loader and the license holder. Install, validity and check requests
 * all read a LicenseContent and pass it through checkLicenseDetails, which runs a fixed chain of
 * checks: Jira license type, expiry, user counts, server ID and maintenance against build date.
 * Each check appends a LicenseCheckFailure to one shared list field and a status message to the
 * license's extra data. High failures block an install or update, while low failures only warn.
 * The plugin class loader must be set before the first call that needs the license manager.
 */
package fr.garbelia.jira.apm.api.manager;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.util.BuildUtilsInfo;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;

import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseContentException;
import de.schlichtherle.license.NoLicenseInstalledException;

import fr.garbelia.jira.apm.api.config.LicensesTypes;
import fr.garbelia.jira.apm.api.content.ExtendedLicenseContent;
import fr.garbelia.jira.apm.api.content.ExtraWrapper;
import fr.garbelia.jira.apm.api.content.LicenseParamProvider;
import fr.garbelia.jira.apm.api.content.PluginLicenseParamProvider;
import fr.garbelia.jira.apm.api.exceptions.LicenseCheckException;
import fr.garbelia.jira.apm.api.failures.LicenseCheckFailure;
import fr.garbelia.jira.apm.api.failures.LicenseCheckFailureFactory;
import fr.garbelia.jira.apm.api.license.storer.IssuerKeysPathResolver;
import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;
import fr.garbelia.jira.apm.util.BuildUtilsWrapper;
import fr.garbelia.jira.apm.util.FileHelper;
import fr.garbelia.jira.apm.util.jira.JiraLicenseServiceProxy;
import fr.garbelia.jira.apm.util.jira.LicenseCountProxy;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Subclasses supply getPluginKeys, which maps a license content to plugin keys.
 */
public abstract class AbstractPluginLicensesManager implements PluginLicensesManager {

	private static final String FQCN = AbstractPluginLicensesManager.class.getName();
	
    protected static final Logger log = Logger.getLogger(FQCN);
    
    /**
     * Velocity template used to display the license when a single plugin is licensed;
     * setMultiPluginLicense switches between this and the multi-plugin template.
     */
    private static final String DEFAULT_LICENSE_TEMPLATE = "secure/admin/fr/garbelia/apm/client/LicenseContent.vm";
    private static final String MULTI_PLUGIN_LICENSE_TEMPLATE = "secure/admin/fr/garbelia/apm/client/MultiPluginLicenseContent.vm";
	
    private PluginController pluginController;
    
    private PluginAccessor pluginAccessor;
    
    private ProductInfoProvider productInfoProvider;

	private ProductLicenseManager productLicenseManager;
	
	private final IssuerKeysPathResolver issuerKeysPathResolver;

	private String licenseContentTemplateFile = DEFAULT_LICENSE_TEMPLATE;
	
	private boolean multiPluginLicense = false;
	
	/**
	 * Set by processStarting and cleared by processEnded around install and uninstall.
	 */
	private boolean processInProgress = false;
	
	/**
	 * Captured once at construction and used as the failure date for server ID mismatches, so that
	 * failure keeps the same date across repeated checks.
	 */
	private final Date startDate = new Date();
	
	/**
	 * Shared result of the latest check run: checkLicenseDetails replaces it with a new list on
	 * every call, so getLicenseCheckFailures only reports the most recent check.
	 */
	private List<LicenseCheckFailure> licenseCheckFailures = new ArrayList<LicenseCheckFailure>();
	
    protected PluginLicensesHolder licensePluginHolder;    

	private ClassLoader pluginClassLoader;
	
	/**
	 * Name of a class, loaded through pluginClassLoader, that reports the plugin's build date;
	 * when it is null, a commercial license gets a high failure for the missing build date.
	 */
	private String pluginBuildDateFQCN;
	
	private BuildUtilsInfo buildUtilsInfo;
	
	private LicenseCountProxy licenseCountProxy;
	
	protected AbstractPluginLicensesManager( 
			PluginAccessor _pluginAccessor, 
			PluginController _pluginController, 
			ProductInfoProvider _productInfoProvider, 
			LicenseCountProxy _licenseCountProxy,
			IssuerKeysPathResolver _issuerKeysPathResolver ) {
		pluginController = _pluginController;
		pluginAccessor = _pluginAccessor;
		productInfoProvider = _productInfoProvider;
		licenseCountProxy = _licenseCountProxy;
		issuerKeysPathResolver = _issuerKeysPathResolver;
	}
	
	/**
	 * The manager is built once, on first use, with whatever pluginClassLoader and
	 * licensePluginHolder hold at that moment; setting the class loader after this call does not
	 * reach the existing manager.
	 */
	private ProductLicenseManager getProductLicenseManager() {
		if (productLicenseManager==null) {
			LicenseParamProvider lpp = new PluginLicenseParamProvider( 
					productInfoProvider, 
					issuerKeysPathResolver,
					pluginClassLoader );
			productLicenseManager = new ProductLicenseManager(lpp, licensePluginHolder);
		}
		return productLicenseManager;
	}
	/**
	 * @return the pluginClassLoader
	 */
	public ClassLoader getPluginClassLoader() {
		return pluginClassLoader;
	}

	/**
	 * @param _pluginClassLoader the pluginClassLoader to set
	 */
	public void setPluginClassLoader(ClassLoader _pluginClassLoader) {
		pluginClassLoader = _pluginClassLoader;
	}

	@Override
	public String getDescription() {
		return "Displays your License Content for " + getProductName();
	}
	
	/**
	 * Messages are resolved through the i18n helper of the current authentication context, so
	 * their language follows the user making the request.
	 */
	protected I18nHelper getI18nBean() {
		return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
	}
	
    public abstract List<String> getPluginKeys(LicenseContent _licenseContent);

	@Override
	public void install(File _keyFile) throws Exception {
		// The key file is read as raw bytes and Base64-encoded, so it can go through the same
		// string-based install path as a pasted key.
		byte[] loadedLicenseKey = FileHelper.loadLicenseKey(_keyFile);
		String keyString  = new String(Base64.encodeBase64(loadedLicenseKey));
		install(keyString);
	}
	
	@Override
	public void uninstall() throws Exception {
		_uninstall();
	}

	@Override
	public boolean isLicenseSetup() {
		return _isLicenseSetup(); 
	}
	
	
	@Override
	public boolean isLicenseValid() {
		return _isLicenseValid(); 	}

	@Override
	public boolean isLicenseInstalled() {
		return _isLicenseInstalled(); 	}

	@Override
	public List<LicenseCheckFailure> checkLicense(boolean _autoRegister, boolean _installIfRequired) throws LicenseCheckException {
		return _checkLicense(_autoRegister, _installIfRequired);
	}

	@Override
	public LicenseContent getCheckedLicenseContent(LicenseContent _licenseContent) {
		return _getCheckedLicenseContent(_licenseContent);
	}
	
	public ExtraWrapper getExtraWrapper(LicenseContent _licenseContent) {
		return _getExtraWrapper(_licenseContent);
	}
	
	@Override
	public void install(String _keyString) throws Exception {
		if (!isProcessInProgress()) {
			try {
				processStarting();
				// An existing license goes through updateLicense, which adds the second-trial
				// rule; with no license yet, the key is decoded and checked here before anything
				// is stored.
				if (getProductLicenseManager().isLicenseSetup()) {
					updateLicense( _keyString);
				}
				else {
			        //Verify that the license details conform with Plugin specified requirements
			        LicenseContent licenseContent = getProductLicenseManager().getLicenseContent(_keyString);
			        // Only high failures block the install; low failures such as the developer
			        // warning or a server ID mismatch let it proceed.
			        List<LicenseCheckFailure> licenseCheckFailures = checkLicenseDetails(licenseContent);
			        if (licenseCheckFailures != null && LicenseCheckFailureFactory.hasHighCheckFailure(licenseCheckFailures)) {
			        	throw new LicenseCheckException(getI18nBean().getText("apm.client.license.error.not.install.due.failure")
			        			+ "\n" 
			        			+ getLicenseCheckFailureMessage(licenseCheckFailures));
			        }
					// Stores the key only after the content has passed the checks above.
					getProductLicenseManager().installLicense(_keyString);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				// Runs whether the install succeeds or throws, so the in-progress flag is cleared
				// in both cases.
				processEnded();
			}
		}
		else {
        	throw new LicenseCheckException(getI18nBean().getText("install.process.pending"));			
		}
	}

	protected void _uninstall() throws Exception {
		processStarting();
		getProductLicenseManager().uninstall();
		processEnded();
	}
	
	/**
	 * Reads the installed license and verifies the new key first, so a malformed new key fails
	 * before any comparison is made.
	 */
	public void updateLicense(String _keyString) throws Exception {
		
		LicenseContent currentLicenseContent = getProductLicenseManager().getLicenseContent();
		LicenseContent newLicenseContent = getProductLicenseManager().verify(_keyString);
		ExtraWrapper ewNewLicense = new ExtraWrapper((Map<String, Object> )newLicenseContent.getExtra());
		ExtraWrapper ewCurrentLicense = new ExtraWrapper((Map<String, Object> )currentLicenseContent.getExtra());

		// A trial cannot replace an evaluation license: if the current license is an evaluation
		// and the new one is of trial type, the update is refused.
		if (ewCurrentLicense.isEvaluation()) {
			if (ewNewLicense.getLicenseType().equals(LicensesTypes.LICENSE_TRIAL)) {
				throw new LicenseCheckException(getI18nBean().getText("apm.client.license.error.invalid.2nd.trial"));
			}
		}
        
		//Verify that the new license details conform with Plugin specified requirements
        List<LicenseCheckFailure> licenseCheckFailures = checkLicenseDetails(newLicenseContent);
        // Same gate as a fresh install: any high failure in the new license aborts the update and
        // lists all failures in the message.
        if (licenseCheckFailures != null && LicenseCheckFailureFactory.hasHighCheckFailure(licenseCheckFailures)) {
        	throw new LicenseCheckException(getI18nBean().getText("apm.client.license.error.not.install.due.failure")
        			+ "\n" 
        			+ getLicenseCheckFailureMessage(licenseCheckFailures));
        }
		
	
		ewCurrentLicense.getModules();
		
		ewNewLicense.getModules();
		
		// The stored license is changed only after both the trial rule and the detail checks have
		// passed.
		newLicenseContent = getProductLicenseManager().updateLicense(_keyString);
		
	}

	protected boolean _isLicenseSetup() {
		return getProductLicenseManager().isLicenseSetup();
	}
	
	/**
	 * Returns true only when the license can be read and its checks yield no high failure; each of
	 * the three caught exceptions leaves the result false. As a side effect, it refreshes the
	 * shared failure list.
	 */
	protected boolean _isLicenseValid() {
		boolean isLicenseValid = false;
		try {
			LicenseContent licenseContent = getProductLicenseManager().getLicenseContent();
			licenseCheckFailures = checkLicenseDetails(licenseContent);
			isLicenseValid = !LicenseCheckFailureFactory.hasHighCheckFailure(licenseCheckFailures);
		} catch (NoLicenseInstalledException e) {
			log.warn(e);
		} catch (LicenseContentException e) {
			log.error(e);
		} catch (LicenseCheckException e) {
			log.error(e);
		}
		return isLicenseValid;
	}
	
	/**
	 * Starts from true, so only a missing license, or a null content, reports not installed; any
	 * other exception while reading keeps the result true.
	 */
	protected boolean _isLicenseInstalled() {
		boolean isLicenseInstalled = true;
		try {
			LicenseContent licenseContent = getProductLicenseManager().getLicenseContent();
			isLicenseInstalled = licenseContent != null;
		} catch (NoLicenseInstalledException e ) {
			isLicenseInstalled = false;
		} catch (Exception e) {
		}
		return isLicenseInstalled;
	}
		
	
	/**
	 * The two flags are accepted but not read here. The result is always a list: empty when all
	 * checks pass, or holding at least one high failure when reading or checking throws.
	 */
	protected List<LicenseCheckFailure> _checkLicense(boolean _autoRegister, boolean _installIfRequired) throws LicenseCheckException {

		licenseCheckFailures = new ArrayList<LicenseCheckFailure>();
		try {
			LicenseContent licenseContent = getProductLicenseManager().getLicenseContent();
			licenseCheckFailures = checkLicenseDetails(licenseContent);
		} catch (Exception e) {
			log.warn(e);
			// checkJiraLicenceDetails records its own high failure before throwing, so this guard
			// avoids a duplicate entry; if reading the content threw, the list is the fresh empty
			// one and a failure is added.
			if (!LicenseCheckFailureFactory.hasHighCheckFailure(licenseCheckFailures)) {
				// Falls back to toString so the failure text is never null, even for exceptions
				// without a message.
				String errorMsg = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
				licenseCheckFailures.add(LicenseCheckFailureFactory.getLicenseCheckHighFailure(null, new Date(), errorMsg));
			}
		}
		
		if (licenseCheckFailures.isEmpty()) {
		}
		return licenseCheckFailures;
	}
	
	/**
	 * Builds a placeholder content for display when there is no real license: zero consumers,
	 * consumer type "None", null dates and info, maintenance and support reported as passed, the
	 * caller's status text, and modules equal to the managed plugin keys.
	 */
	protected LicenseContent _getEmptyLicenseContent(final String _licenseStatus) {
		LicenseContent licenseContent = new LicenseContent() {

			private static final long serialVersionUID = 1L;

			@Override
			public int getConsumerAmount() {
				return 0;
			}

			@Override
			public String getConsumerType() {
				return "None";
			}

			@Override
			public ExtraWrapper getExtra() {
				ExtraWrapper extra = new ExtraWrapper() {

					@Override
					public String getLicenseStatus() {
						return _licenseStatus;
					}

					@Override
					public String getLicenseType() {
						return null;
					}

					@Override
					public Date getMaintenanceEndDate() {
						return null;
					}

					@Override
					public Date getMaintenanceStartDate() {
						return null;
					}

					@Override
					public String getServerId() {
						return null;
					}

					@Override
					public Date getSupportStartDate() {
						return null;
					}

					@Override
					public Date getSupportEndDate() {
						return null;
					}

					@Override
					public boolean isMaintenanceDatePassed() {
						return true;
					}

					@Override
					public boolean isSupportDatePassed() {
						return true;
					}

					@Override
					public List<String> getModules() {
						return getManagedPluginKeys();
					}
				};
				return extra;
			}

			@Override
			public String getInfo() {
				return null;
			}

			@Override
			public Date getIssued() {
				return null;
			}

			@Override
			public Date getNotAfter() {
				return null;
			}

			@Override
			public Date getNotBefore() {
				return null;
			}

			@Override
			public String getSubject() {
				return null;
			}
			
		};
		return licenseContent;
	}

	/**
	 * Returns null when no license can be read, logging a missing license as a warning and
	 * unreadable content as an error prefixed with the product name.
	 */
	protected LicenseContent _getLicenseContent() {
		LicenseContent licenseContent = null;
		try {
			licenseContent = getProductLicenseManager().getLicenseContent();
		} catch (NoLicenseInstalledException nie) {
			log.warn(nie.getLocalizedMessage());
		} catch (LicenseContentException lce) {
			log.error(productInfoProvider.getProductName() + " : " + lce.getMessage());
		}catch(Exception e) {
			e.printStackTrace();
		
		}
		return licenseContent;
	}
	
	/**
	 * Runs the checks only for their side effects: status messages added to the content's extra
	 * data and a refreshed shared failure list. The same object is returned; check exceptions are
	 * logged, not rethrown.
	 */
	protected LicenseContent _getCheckedLicenseContent(LicenseContent _licenseContent) {
			
		try {
            checkLicenseDetails(_licenseContent);
			} catch (NoLicenseInstalledException e) {
				log.warn(e);
			} catch (LicenseCheckException e) {
				log.error(e);
			}
		return _licenseContent;
	}
	
	
	
    /**
     * Check if the license is valid w.r.t. pre-defined license parameters.
     * @param _licenseContent the license content to check
     * @return the list of license check failures
     * @throws LicenseCheckException 
     * @throws NoLicenseInstalledException if no license content is given
     */
    private List<LicenseCheckFailure> checkLicenseDetails(LicenseContent _licenseContent) throws LicenseCheckException, NoLicenseInstalledException {

    	// A null content becomes NoLicenseInstalledException, so callers can tell "no license"
    	// apart from a license that fails its checks.
    	if (_licenseContent == null) {
    		throw new NoLicenseInstalledException("No License Installed");
    	}
    	
    	ExtraWrapper ewLicense = new ExtraWrapper((Map<String, Object> )_licenseContent.getExtra());
        ExtendedLicenseContent extendedLicenseContent = new ExtendedLicenseContent(_licenseContent, ewLicense);
    	
        licenseCheckFailures = new ArrayList<LicenseCheckFailure>();
    	
        // This check throws on a license type mismatch, which skips every later check for that
        // run.
        checkJiraLicenceDetails(extendedLicenseContent);
        
        // Always Check Validity
	    checkValidity(extendedLicenseContent);

	    
		// Evaluation licenses are only checked for type and expiry; usage, server ID and
		// maintenance checks apply to all other licenses.
		if (!ewLicense.isEvaluation()) {
			checkUsage(extendedLicenseContent);

			// No Server ID Check on Evaluation Version
	        checkAgainsServerId(extendedLicenseContent);
	        
			// No Maintenance Check on Evaluation Version
	        checkLicenseAgainstBuild(extendedLicenseContent);
		}
	    return licenseCheckFailures;
	}

    /**
     * Academic, open source, starter and developer plugin licenses each require the Jira license
     * to be of the matching kind; any other type passes this check. A mismatch adds a status
     * message and a high failure, then throws. A matching developer license still gets a
     * low-failure warning.
     */
    private void checkJiraLicenceDetails(ExtendedLicenseContent _extendedLicenseContent) throws LicenseCheckException {

        boolean valid = false;
    	ExtraWrapper ew = _extendedLicenseContent.getExtraWrapper();
        String pluginLicenseType = ew.getLicenseType();     
		String errorMsg = null;
    	JiraLicenseServiceProxy jiraLicenseServiceProxy = JiraLicenseServiceProxy.getInstance();

        if (pluginLicenseType.equals(LicensesTypes.LICENSE_ACADEMIC)) {
        	if (jiraLicenseServiceProxy.isAcademic()) {
        		valid = true;
        	}
        	else {
        		errorMsg = getI18nBean().getText("apm.client.license.error.invalidLicenseType",
    					jiraLicenseServiceProxy.getLicenseType(), 
    					LicensesTypes.LICENSE_ACADEMIC);
            }       	
        }
        else if (pluginLicenseType.equals(LicensesTypes.LICENSE_OPENSOURCE)) {
        	if (jiraLicenseServiceProxy.isFreeLicense()) {
        		valid = true;
        	}
        	else {
    		errorMsg = getI18nBean().getText("apm.client.license.error.invalidLicenseType",
					jiraLicenseServiceProxy.getLicenseType(), 
					LicensesTypes.LICENSE_OPENSOURCE);
            }
        }
        else if (pluginLicenseType.equals(LicensesTypes.LICENSE_STARTER)) {
        	if (jiraLicenseServiceProxy.isStarterLicense()) {
        		valid = true;
        	}
        	else {
	    		errorMsg = getI18nBean().getText("apm.client.license.error.invalidLicenseType",
						jiraLicenseServiceProxy.getLicenseType(), 
						LicensesTypes.LICENSE_STARTER);
            }
        }
        else if (pluginLicenseType.equals(LicensesTypes.LICENSE_DEVELOPER)) {
        	if (jiraLicenseServiceProxy.isDeveloper()) {
        		valid = true;
        	}
        	else {
	    		errorMsg = getI18nBean().getText("apm.client.license.error.invalidLicenseType",
						jiraLicenseServiceProxy.getLicenseType(), 
						LicensesTypes.LICENSE_DEVELOPER);
            }
        }
        else {
        	valid = true;	
        }
        
        if (!valid) {
        	// The failure is recorded before throwing so it still appears in the shared list when
        	// a caller catches the exception.
        	ew.addLicenseStatus(errorMsg);
        	licenseCheckFailures.add(LicenseCheckFailureFactory.getLicenseCheckHighFailure(null, new Date(), errorMsg));
        	log.warn(ew.getLicenseStatus()); 
        	throw new LicenseCheckException(errorMsg);
        }
        
        if (valid && pluginLicenseType.equals(LicensesTypes.LICENSE_DEVELOPER)) {
        	errorMsg = getI18nBean().getText("license.warning.developer");
        	ew.addLicenseStatus(errorMsg);
        	log.warn(ew.getLicenseStatus()); 
        	licenseCheckFailures.add(LicenseCheckFailureFactory.getLicenseCheckLowFailure(null, new Date(), errorMsg));
        }
 	
	}

	/**
	 * Expired means the current time is after getNotAfter; a null end date never expires. The high
	 * failure is dated at the license end date, not the check time.
	 */
	private void checkValidity(ExtendedLicenseContent _extendedLicenseContent) throws LicenseCheckException {
        Calendar date = Calendar.getInstance();
        LicenseContent licenseContent = _extendedLicenseContent.getLicenseContent();
        if (licenseContent.getNotAfter() != null && date.getTime().after(licenseContent.getNotAfter())) {
	    	ExtraWrapper ew = _extendedLicenseContent.getExtraWrapper();
        	String errorMsg = getI18nBean().getText("apm.client.license.error.expired");
        	ew.addLicenseStatus(errorMsg);
        	log.warn(ew.getLicenseStatus()); 
        	licenseCheckFailures.add(LicenseCheckFailureFactory.getLicenseCheckHighFailure(null, licenseContent.getNotAfter(), errorMsg));
        }
	}

	/**
	 * Only runs when more than one user is active: with 1 active user, the check is skipped and a
	 * skipped-check note is added to the status. A license without a server ID is never compared.
	 * A mismatch is only a low failure, so it does not block install.
	 */
	private void checkAgainsServerId(ExtendedLicenseContent _extendedLicenseContent) throws LicenseCheckException {
    	int activeUserCount = licenseCountProxy.getActiveUserCount();       

    	ExtraWrapper ew = _extendedLicenseContent.getExtraWrapper();
        // Server ID is only checked when more than one user is active
        if (activeUserCount > 1) {
        	String serverId = ew.getServerId();
            if (serverId != null) {
	        	JiraLicenseServiceProxy jiraLicenseServiceProxy = JiraLicenseServiceProxy.getInstance();
	        	String jiraServerId = jiraLicenseServiceProxy.getServerId();
	        	if (!serverId.equals(jiraServerId)) {
	            	String errorMsg = getI18nBean().getText("apm.client.license.error.invalidSID",
	            			serverId, 
	            			jiraServerId);
		        	ew.addLicenseStatus(errorMsg);
		        	log.warn(ew.getLicenseStatus());
		        	licenseCheckFailures.add(LicenseCheckFailureFactory.getLicenseCheckLowFailure(null, startDate, errorMsg));
	            }
            }
    	}  
        else {
        	ew.addLicenseStatus(getI18nBean().getText("license.warning.SID.check.skipped"));
        	log.warn(ew.getLicenseStatus());
        }

	}

	/**
	 * Server-based licenses have no user checks here. User-based licenses get two high-failure
	 * checks. The Jira user limit must not exceed the plugin's: Jira limited to 50 and plugin
	 * licensed for 25 fails, while the reverse passes. Active users must not exceed the plugin's
	 * count: 26 active for 25 fails, 25 passes. Licenses that are neither kind pass.
	 */
	private void checkUsage(ExtendedLicenseContent _extendedLicenseContent) throws LicenseCheckException {

        LicenseContent licenseContent = _extendedLicenseContent.getLicenseContent();
        
        if (getProductLicenseManager().isServerBasedLicense(licenseContent)) {
	       licenseContent.getConsumerAmount();
        }
        else if (getProductLicenseManager().isUserBasedLicense(licenseContent)) {

	    	ExtraWrapper ew = _extendedLicenseContent.getExtraWrapper();


        	JiraLicenseServiceProxy jiraLicenseServiceProxy = JiraLicenseServiceProxy.getInstance();
	        int pluginLimitedUserCount = licenseContent.getConsumerAmount();

	    	// Compare with Jira maximum number of users
	        if (!jiraLicenseServiceProxy.isUnlimitedNumberOfUsers()) {
	        	int jiraMaximumNumberOfUsers = jiraLicenseServiceProxy.getMaximumNumberOfUsers();
	        	if (jiraMaximumNumberOfUsers > pluginLimitedUserCount) {
	            	String errorMsg = getI18nBean().getText("apm.client.license.error.update.different.user.limit",
	            			String.valueOf(jiraMaximumNumberOfUsers), 
	            			String.valueOf(pluginLimitedUserCount));
		        	ew.addLicenseStatus(errorMsg);
		        	log.warn(ew.getLicenseStatus()); 
		        	licenseCheckFailures.add(LicenseCheckFailureFactory.getLicenseCheckHighFailure(null, new Date(), errorMsg)); 
	        	}
	        }	        
	        
	        
        	int activeUserCount = licenseCountProxy.getActiveUserCount();       

	        if (activeUserCount > pluginLimitedUserCount) {
            	String errorMsg = getI18nBean().getText("apm.client.license.error.update.required.user.limit.exeeded",
            			String.valueOf(activeUserCount), 
            			String.valueOf(pluginLimitedUserCount));
	        	ew.addLicenseStatus(errorMsg);
	        	log.warn(ew.getLicenseStatus());
	        	licenseCheckFailures.add(LicenseCheckFailureFactory.getLicenseCheckHighFailure(null, new Date(), errorMsg)); 
	        }
        }

	}
	    
    /**
     * Only commercial licenses are compared. A missing build date is a high failure naming the
     * build date class. A maintenance end date before the build date means the license does not
     * cover this build, which is also a high failure.
     */
    private void checkLicenseAgainstBuild(ExtendedLicenseContent _extendedLicenseContent) throws LicenseCheckException {
    	ExtraWrapper ew = _extendedLicenseContent.getExtraWrapper();
    	String licenseType = ew.getLicenseType();
    	try {
			// A license without a type is rejected outright; this exception is rethrown unchanged
			// by the first catch below.
			if (licenseType==null) {
				throw new LicenseCheckException("License Structure has been changed. Please install a new License.");
			}
		
	    	boolean isCommercial = ew.isCommercial(); 

	   		if (isCommercial) {
	 	        Date maintenanceEndDate = ew.getMaintenanceEndDate();
	 	         
	 	        Date buildDate = getBuildDate();
	 	        
	 	        if (buildDate == null) {
	            	String errorMsg = getI18nBean().getText("apm.client.license.error.missing.buildDate", getProductName(), pluginBuildDateFQCN);
		        	ew.addLicenseStatus(errorMsg);
		        	log.warn(ew.getLicenseStatus()); 
		        	licenseCheckFailures.add(LicenseCheckFailureFactory.getLicenseCheckHighFailure(null, new Date(), errorMsg)); 
	 	        } 
	 	        else {
	 	        	boolean licenseTooOld = maintenanceEndDate.before(buildDate);
	 		        if (licenseTooOld) {
	 	            	String errorMsg = getI18nBean().getText("apm.client.license.error.too.old", getProductName(), buildDate, maintenanceEndDate);
			        	ew.addLicenseStatus(errorMsg);
			        	log.warn(ew.getLicenseStatus()); 
			        	licenseCheckFailures.add(LicenseCheckFailureFactory.getLicenseCheckHighFailure(null, new Date(), errorMsg)); 
	 	        	}
	 	        }
	    	}
	    	return;
		} catch (LicenseCheckException lce) {
			throw lce;
		} catch (Exception e) {
        	String errorMsg = "Check License against Build failed due to " + e.getLocalizedMessage();
        	licenseCheckFailures.add(LicenseCheckFailureFactory.getLicenseCheckHighFailure(null, new Date(), errorMsg)); 
        	throw new LicenseCheckException(errorMsg, e);    		
		}
    }

	/**
	 * Returns null when no class name is set, when no wrapper is available for that class name and
	 * class loader, or when reading the date throws; errors are printed, not rethrown.
	 */
	private Date getBuildDate() throws LicenseCheckException {
        Date buildDate = null;
        if (pluginBuildDateFQCN!=null) {
        	BuildUtilsWrapper buildUtil = BuildUtilsWrapper.getBuildUtilsWrapper(pluginBuildDateFQCN,pluginClassLoader);
        	if ( buildUtil != null ) {	
        		try {
					buildDate = buildUtil.getCurrentBuildDate();
				} 
        		catch (InvocationTargetException ite ) {
					ite.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
		return buildDate;
	}
	
	public ProductInfoProvider getProductInfoProvider() {
		return productInfoProvider;
	}
	
	public PluginAccessor getPluginAccessor() {
		return pluginAccessor;
	}
	
	public PluginController getPluginController() {
		return pluginController;
	}
	
	public String getLicenseContentTemplateFile() {
		return licenseContentTemplateFile;
	}
	
	public boolean isProcessInProgress() {
		return false;
	}

	public void setProcessInProgress(boolean _processInProgress) {
		processInProgress = _processInProgress;
	}

	public void processStarting() {
		processInProgress = true;
	}

	public void processEnded() {
		processInProgress = false;
	}

	public List<LicenseCheckFailure> getLicenseCheckFailures() {
		return licenseCheckFailures;
	}
	
	public String getLicenseCheckFailureMessage() {
		return getLicenseCheckFailureMessage(licenseCheckFailures); 
	}
	
	/**
	 * Joins each failure's toString with a trailing newline; a null or empty list gives an empty
	 * string.
	 */
	public String getLicenseCheckFailureMessage(List<LicenseCheckFailure> _licenseCheckFailures) {
		
		StringBuffer msg = new StringBuffer();
		if (_licenseCheckFailures != null && !_licenseCheckFailures.isEmpty()) {
			for (LicenseCheckFailure licenseCheckFailure : _licenseCheckFailures) {
				msg.append(licenseCheckFailure.toString()).append("\n");
			}
		}
		return msg.toString();
	}
	
	public boolean isMultiPluginLicense() {
		return multiPluginLicense;
	}

	/**
	 * Keeps the display template in step with the flag, so this setter is the only place the
	 * template changes.
	 */
	public void setMultiPluginLicense(boolean _multiPluginLicense) {
		multiPluginLicense = _multiPluginLicense;
		if (multiPluginLicense) {
			licenseContentTemplateFile = MULTI_PLUGIN_LICENSE_TEMPLATE;
		}
		else {
			licenseContentTemplateFile = DEFAULT_LICENSE_TEMPLATE;
		}
	}
	
	/**
	 * Casts the extra data to a map, so it assumes the content's extra is map-based, as written by
	 * the license manager.
	 */
	protected ExtraWrapper _getExtraWrapper(LicenseContent _licenseContent) {
		return new ExtraWrapper((Map<String, Object> )_licenseContent.getExtra());
	}

	@Override
	public void setPluginBuildDateFQCN(String _pluginBuildDateFQCN) {
		pluginBuildDateFQCN = _pluginBuildDateFQCN;
	}
}
