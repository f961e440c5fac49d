/*
 * Manages product licenses for a suite of Jira plug-ins by combining two sources: a UPM license
 * reached through a LicenseChecker, which is loaded by class name from the plug-in that owns it,
 * and a legacy key-file license handled by the abstract base's underscore methods. Most public
 * methods wrap one base call, swapping the thread context class loader to this plug-in's loader
 * and restoring the caller's loader in a finally block. State and validity checks try UPM first
 * and fall back to the legacy license. License keys are persisted as ProductLicense records
 * through ProductLicenseService. The checker is resolved lazily and cached in a field.
 */
package fr.garbelia.jira.apm.client.manager;

import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import de.schlichtherle.license.LicenseContent;

import fr.garbelia.jira.apm.api.checker.LicenseChecker;
import fr.garbelia.jira.apm.api.checker.LicenseCheckerProxy;
import fr.garbelia.jira.apm.api.content.ExtraWrapper;
import fr.garbelia.jira.apm.api.exceptions.LicenseCheckException;
import fr.garbelia.jira.apm.api.failures.LicenseCheckFailure;
import fr.garbelia.jira.apm.api.license.storer.IssuerKeysPathResolver;
import fr.garbelia.jira.apm.api.manager.AbstractPluginLicensesManager;
import fr.garbelia.jira.apm.api.manager.PluginLicensesHolder;
import fr.garbelia.jira.apm.api.manager.PluginLicensesManager;
import fr.garbelia.jira.apm.api.product.infos.PluginInfos;
import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;
import fr.garbelia.jira.apm.client.ao.ProductLicense;
import fr.garbelia.jira.apm.client.ao.service.ProductLicenseService;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;
import fr.garbelia.jira.apm.util.FileHelper;
import fr.garbelia.jira.apm.util.jira.LicenseCountProxy;
import fr.garbelia.jira.apm.util.osgi.ApplicationComponentAccessor;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.codec.binary.Base64;

/**
 * Serves as the licenses manager and, when built with the second constructor, as its own license
 * holder; both constructors switch on multi-plugin licensing.
 */
public class PluginLicensesManagerImpl extends AbstractPluginLicensesManager
                                       implements PluginLicensesManager, PluginLicensesHolder {

    /**
     * Fully qualified class name of the UPM license checker. Only the second constructor sets it,
     * so with the first constructor getLicenseChecker yields null unless setLicenseChecker
     * supplied one.
     */
    private String upmLicenseChecker;
    /**
     * Cached checker: once non-null it is never reloaded, while a failed load leaves it null so
     * the next call tries again.
     */
    private LicenseChecker licenseChecker;
    private final ProductLicenseService productLicenseService;
    private final LicenseManagerDirectory licenseManagerDirectory;
    /**
     * Errors from checker loading and from the legacy setup check accumulate here across calls;
     * nothing in this class clears it.
     */
    private ErrorCollection errorCollection = new SimpleErrorCollection();    

    
    /**
     * Leaves upmLicenseChecker and licensePluginHolder unset, so UPM-based checks report false
     * here unless a checker is injected.
     */
    public PluginLicensesManagerImpl(PluginAccessor _pluginAccessor, PluginController _pluginController,
            ProductInfoProvider _productInfoProvider, ProductLicenseService _productLicenseService, LicenseManagerDirectory _licenseManagerDirectory, 
            LicenseCountProxy _licenseCountProxy, IssuerKeysPathResolver _issuerKeysPathResolver) {
    
        
        super(_pluginAccessor, _pluginController, _productInfoProvider, _licenseCountProxy, _issuerKeysPathResolver);
        this.productLicenseService = _productLicenseService;
        this.licenseManagerDirectory = _licenseManagerDirectory;
        
        setMultiPluginLicense(true);
    }
    
    
	/**
	 * Takes ProductLicenseService before ProductInfoProvider, the reverse of the other
	 * constructor, and registers this instance as the inherited licensePluginHolder.
	 */
	public PluginLicensesManagerImpl(PluginAccessor _pluginAccessor, PluginController _pluginController,
			ProductLicenseService _productLicenseService, ProductInfoProvider _productInfoProvider,
			String _upmLicenseChecker, LicenseManagerDirectory _licenseManagerDirectory, 
			LicenseCountProxy _licenseCountProxy, IssuerKeysPathResolver _issuerKeysPathResolver) {

		super(_pluginAccessor, _pluginController, _productInfoProvider, _licenseCountProxy, _issuerKeysPathResolver);
		this.upmLicenseChecker = _upmLicenseChecker;
		this.licensePluginHolder = this;
		this.productLicenseService = _productLicenseService;
		this.licenseManagerDirectory = _licenseManagerDirectory;
		setMultiPluginLicense(true);		
	}


	@Override
    public String getKey() {
        return getProductInfoProvider().getProductKey();
    }

    @Override
    public String  getDescription() {
        return "Displays your License Content for "+getProductName();
    }
    
    public String getProductKey(){
    	return getProductInfoProvider().getProductKey();
    }
    
    
    @Override
    public String getProductName(){
    	return getProductInfoProvider().getProductName();
    }
    
    
    @Override
	public Collection<PluginInfos> getPluginInfos() {
		// One element per product module, in the iteration order of the provider's module map.
		return this.getProductInfoProvider().getProductModules().values();
	}
    
    @Override
	public List<String> getManagedPluginKeys(){
		// Copies the module keys into a new mutable list, so callers can change it without
		// touching the provider's map.
		List<String> pluginKeys = new ArrayList<String>();
		pluginKeys.addAll(getProductInfoProvider().getProductModules().keySet());
		return pluginKeys;
		
	}


	public LicenseContent getEmptyLicenseContent(){
        // The default status is an HTML fragment carrying a CSS class, meant to be rendered as it
        // is.
        return getEmptyLicenseContent("<span class='noLicenseInstalled'>No License Key installed ...</span>");
    }
    
    
	public LicenseContent getEmptyLicenseContent(String _licenseStatus){
        Thread currentThread = Thread.currentThread();
        ClassLoader originalClassLoader = currentThread.getContextClassLoader();
        LicenseContent licenseContent = null;
        try {
            // Code that resolves classes through the context class loader then sees this plug-in's
            // classes; the finally block restores the caller's loader even when the call throws.
            currentThread.setContextClassLoader(this.getClass().getClassLoader());
            
            licenseContent = _getEmptyLicenseContent(_licenseStatus);
        } finally{
            currentThread.setContextClassLoader(originalClassLoader);
        }        
        return licenseContent;
    }  
    
    
	public String getLicenseKey(String _licenseControlerKey){
        String licenseKey = null;
        // The record is looked up by controller key and the name it is stored under: the product
        // name for the client's own ("ALK") key, the plug-in key for a UPM license (as the
        // directory stores it); null when none exists.
        String storedUnder = ProductLicense.UPM_LICENSE_CONTROLLER.equals(_licenseControlerKey) ? getProductKey() : getProductName();
        ProductLicense productLicense = productLicenseService.getProductLicense(storedUnder, _licenseControlerKey);
        if(productLicense != null){
            licenseKey = productLicense.getLicenseKey();
        }
        return licenseKey;
    }  
    
    
	/**
	 * Any Throwable, not just Exception, is logged and turned into a null result, so callers must
	 * handle null instead of an error.
	 */
	@Override
	public LicenseContent getLicenseContent() {
        Thread currentThread = Thread.currentThread();
        ClassLoader originalClassLoader = currentThread.getContextClassLoader();
        LicenseContent licenseContent = null;
        try {
        	currentThread.setContextClassLoader(this.getClass().getClassLoader());
        	licenseContent = _getLicenseContent();
        } catch (Throwable t){
        	log.error(t);
        } finally{
            currentThread.setContextClassLoader(originalClassLoader);
        }        
        return licenseContent;
    }


	
	@Override
	public List<String> getAllowedPluginKeys(){
		List<String> allowedPluginKey = new ArrayList<String>();
		// Calls _getLicenseContent directly, without the loader swap or the catch used by
		// getLicenseContent, so its failures reach the caller.
		allowedPluginKey.addAll(getPluginKeys(_getLicenseContent()));
		return allowedPluginKey;
	}
	

	@Override
	public List<String> getPluginKeys(LicenseContent _licenseContent){
		List<String> allowedPluginKey = Collections.emptyList();
		if(_licenseContent != null){
			ExtraWrapper ew = new ExtraWrapper((Map<String, Object>) _licenseContent.getExtra());
			allowedPluginKey = ew.getModules();
		}
		return allowedPluginKey;
	}
	
	
	@Override
	public void install(File _keyFile) throws Exception {
	    Thread currentThread = Thread.currentThread();
	    ClassLoader originalClassLoader = currentThread.getContextClassLoader();
	    try {
	        currentThread.setContextClassLoader(this.getClass().getClassLoader());
	        // Reads the raw key bytes and Base64-encodes them into a string for install(String);
	        // the catch rethrows unchanged, so the only extra work here is restoring the loader.
	        byte[] loadedLicenseKey = FileHelper.loadLicenseKey(_keyFile);
	        String keyString = new String(Base64.encodeBase64(loadedLicenseKey));
	        install(keyString);
	    } catch(Exception e){
	        throw e;
	    } finally{
	        currentThread.setContextClassLoader(originalClassLoader);
	    }
	}
	
	
	@Override
	public void uninstall() throws Exception {
	    Thread currentThread = Thread.currentThread();
	    ClassLoader originalClassLoader = currentThread.getContextClassLoader();
	    try {
	        currentThread.setContextClassLoader(this.getClass().getClassLoader());
	        _uninstall(); 
	    } catch(Exception e){
	        throw e;
	    } finally{
	        currentThread.setContextClassLoader(originalClassLoader);
	    } 
	}
	
	@Override
	public void updateLicense(File _keyFile) throws Exception {
	    Thread currentThread = Thread.currentThread();
	    ClassLoader originalClassLoader = currentThread.getContextClassLoader();
	    try {
	        currentThread.setContextClassLoader(this.getClass().getClassLoader());
	        // Same encoding path as install(File), but hands the string to updateLicense(String).
	        byte[] loadedLicenseKey = FileHelper.loadLicenseKey(_keyFile);
	        String keyString = new String(Base64.encodeBase64(loadedLicenseKey));
	        updateLicense(keyString);
	    } catch(Exception e){
	        throw e;
	    } finally{
	        currentThread.setContextClassLoader(originalClassLoader);
	    } 
	}
	
	
	/**
	 * Loads the named class through the plug-in class loader, asks the directory which plug-in
	 * owns that class, fetches that plug-in's component of the class and wraps it in
	 * LicenseCheckerProxy. Any failure is recorded under the "licenseChecker" key and leaves the
	 * field null.
	 */
	public LicenseChecker getLicenseChecker(){
		if(licenseChecker == null && getUpmLicenseChecker() != null){
			try {
				Class<LicenseChecker> upmLicenseCheckerClass = ClassLoaderUtils.loadClass(getUpmLicenseChecker(), getPluginClassLoader());
				String pluginKey = licenseManagerDirectory.getPluginKey(upmLicenseCheckerClass);
				licenseChecker = new LicenseCheckerProxy(ApplicationComponentAccessor.getComponentOfPlugin(pluginKey, upmLicenseCheckerClass));
			} catch (ClassNotFoundException e) {
				errorCollection.addError("licenseChecker", e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				errorCollection.addError("licenseChecker", e.getMessage());
				e.printStackTrace();
			}
		}
		return licenseChecker;
	}

	
	/**
	 * Reports false when there is no checker or when the checker throws; the exception is only
	 * logged.
	 */
	public boolean isUPMLicenseSetup(){
		boolean isUPMLicenseSetup = false;
		try {
			if(getLicenseChecker() != null) isUPMLicenseSetup = getLicenseChecker().isLicenseSetup();
		} catch (Exception e){
			log.error(e);
		}
		return isUPMLicenseSetup;
	}
	
	public boolean isLegacyLicenseSetup(){
		boolean isLegacyLicenseSetup = false;
		boolean switchClassLoader = true;
		if(switchClassLoader){
			Thread currentThread = Thread.currentThread();
			ClassLoader originalClassLoader = currentThread.getContextClassLoader();
			try {
				currentThread.setContextClassLoader(this.getClass().getClassLoader());
				// Any Throwable makes the legacy check report false and also adds its message to
				// the shared error collection.
				isLegacyLicenseSetup = _isLicenseSetup();
			} catch (Throwable t){
				errorCollection.addErrorMessage(t.getMessage());
				log.error(t);
			} finally{
				currentThread.setContextClassLoader(originalClassLoader);
			}
			
		}else {
			try {
				isLegacyLicenseSetup = _isLicenseSetup();
			} catch (Exception e) {
				errorCollection.addErrorMessage(e.getMessage());
				log.error(e);
			}
		}
		return isLegacyLicenseSetup;
	}

	
	@Override
	public boolean isLicenseSetup() {
		// Short-circuits: the legacy check runs only when UPM reports no license set up.
		boolean isLicenseSetup = isUPMLicenseSetup() || isLegacyLicenseSetup();
		return isLicenseSetup;
	}

	
	
	/**
	 * With no checker the result is false. With _doValidation the checker's verdict must also be
	 * confirmed by the stored UPM product license, checked against a fresh local error collection
	 * rather than the field. Exceptions from validateLicense are not caught.
	 */
	public boolean isUPMLicenseValid(boolean _doValidation) {
		boolean isUPMLicenseValid = false;
		if(getLicenseChecker() != null){
			isUPMLicenseValid = getLicenseChecker().validateLicense();
			if(_doValidation){
				ErrorCollection errorCollection = new SimpleErrorCollection();
				isUPMLicenseValid = isUPMLicenseValid && isValidProductLicense(errorCollection);
				if(errorCollection.hasAnyErrors()){
					
				}
			}
		}
		return isUPMLicenseValid;
	}
	


	/**
	 * Reports true when no checker exists, because there is nothing to check. Otherwise it looks
	 * up the record stored under the checker's plug-in key with controller "UPM" and lets the
	 * directory judge it, even when the lookup returns null.
	 */
	public boolean isValidProductLicense(ErrorCollection _errorCollection){
		boolean isValidProductLicense = true;
		if(getLicenseChecker() != null){
			ProductLicense productLicense = productLicenseService.getProductLicense(getLicenseChecker().getPluginKey(), "UPM");
			isValidProductLicense = licenseManagerDirectory.isValidProductLicense(productLicense,_errorCollection);
		}
		return isValidProductLicense;
	}

	
	/**
	 * Has no catch, unlike isLegacyLicenseSetup, so a failure in the base validation propagates
	 * once the loader is restored.
	 */
	public boolean isLegacyLicenseValid() {
        boolean isLicenseValid = false;
        Thread currentThread = Thread.currentThread();
        ClassLoader originalClassLoader = currentThread.getContextClassLoader();
        try {
            currentThread.setContextClassLoader(this.getClass().getClassLoader());
            isLicenseValid = _isLicenseValid();
        } finally{
            currentThread.setContextClassLoader(originalClassLoader);
        }        
        return isLicenseValid;
    }
	

	@Override
	public boolean isLicenseValid(){
		// UPM is validated together with its stored product license; the legacy license is checked
		// only if that fails.
		boolean isLicenseValid = isUPMLicenseValid(true) || isLegacyLicenseValid();
		return isLicenseValid;
	}
	
	
	@Override
	public boolean isLicenseInstalled(){
		// An installed UPM license counts as installed; only when there is none is the legacy
		// check run under this plug-in's loader.
		boolean isLicenseInstalled = isUPMLicenseSetup();
		if(!isLicenseInstalled){
			Thread currentThread = Thread.currentThread();
			ClassLoader originalClassLoader = currentThread.getContextClassLoader();
			try {
				currentThread.setContextClassLoader(this.getClass().getClassLoader());
				isLicenseInstalled = _isLicenseInstalled();
			} finally{
			    currentThread.setContextClassLoader(originalClassLoader);
			}        	
		}
		return isLicenseInstalled;
	}
	
	
	@Override
	public boolean isLicenseValid(ServletContext servletContext) {
	    
	    Thread currentThread = Thread.currentThread();
	    ClassLoader originalClassLoader = currentThread.getContextClassLoader();
	    boolean isLicenseValid = false;
	    try {
	        currentThread.setContextClassLoader(this.getClass().getClassLoader());
	        isLicenseValid = _isLicenseValid();
	    } finally{
	        currentThread.setContextClassLoader(originalClassLoader);
	    }
	    return isLicenseValid;
	}

	
	@Override
	public ExtraWrapper getExtraWrapper(LicenseContent _licenseContent){
	    Thread currentThread = Thread.currentThread();
	    ClassLoader originalClassLoader = currentThread.getContextClassLoader();
	    ExtraWrapper extraWrapper = null;
	    try {
	        currentThread.setContextClassLoader(this.getClass().getClassLoader());
	        extraWrapper = _getExtraWrapper(_licenseContent);
	    } finally{
	        currentThread.setContextClassLoader(originalClassLoader);
	    }
	    return extraWrapper;
	}


	@Override
	public LicenseContent getCheckedLicenseContent(LicenseContent _licenseContent) {
        Thread currentThread = Thread.currentThread();
        ClassLoader originalClassLoader = currentThread.getContextClassLoader();
        LicenseContent licenseContent = null;
        
        try {
            currentThread.setContextClassLoader(this.getClass().getClassLoader());
            licenseContent  = _getCheckedLicenseContent(_licenseContent);
        } finally{
            currentThread.setContextClassLoader(originalClassLoader);
        }        
        return licenseContent ;
	}
	
	

	@Override
	public List<LicenseCheckFailure> checkLicense(final boolean _autoRegister, final boolean _installIfRequired) throws LicenseCheckException {
        Thread currentThread = Thread.currentThread();
        ClassLoader originalClassLoader = currentThread.getContextClassLoader();
        List<LicenseCheckFailure> licenseCheckFailures = null;
        
        try {
            currentThread.setContextClassLoader(this.getClass().getClassLoader());
            licenseCheckFailures = _checkLicense(_autoRegister, _installIfRequired);
        } finally{
            currentThread.setContextClassLoader(originalClassLoader);
        }        
        return licenseCheckFailures;
	}


	
	/**
	 * Hands the fetched license to the directory even when it is null.
	 */
	public PluginLicense getPluginLicense(){
		PluginLicense pluginLicense = getPluginLicense(getLicenseChecker());
		licenseManagerDirectory.holdUPMLicense(pluginLicense);
		return pluginLicense;
	}
	
	
	/**
	 * Relies on the checker's concrete class declaring a field named pluginLicenseManager, since
	 * getDeclaredField does not search superclasses, whose value has a public no-argument
	 * getLicense returning an Option. Reflection failures are printed and give null; a null field
	 * value would raise NullPointerException, which is not among the caught types.
	 */
	public static PluginLicense getPluginLicense(LicenseChecker _licenseChecker){
		PluginLicense pluginLicense = null;
		
		if(_licenseChecker != null){
			try {
				// reads the checker's private license manager reflectively to fetch the UPM license
				Option<PluginLicense> mayBePluginLicense = null;
				Field pluginLicenseManagerField = _licenseChecker.getClass().getDeclaredField("pluginLicenseManager");
				pluginLicenseManagerField.setAccessible(true);
				Object pluginLicenseManager = pluginLicenseManagerField.get(_licenseChecker);
				Method getLicenseMethod = pluginLicenseManager.getClass().getMethod("getLicense");
				mayBePluginLicense = (Option<PluginLicense>) getLicenseMethod.invoke(pluginLicenseManager);
				// An empty Option leaves the result null.
				if(mayBePluginLicense.isDefined()) pluginLicense = mayBePluginLicense.get();
			} catch (NoSuchFieldException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return pluginLicense;
	}
	
	
	
	/**
	 * A non-null value bypasses lazy loading from then on; setting null lets getLicenseChecker
	 * load the class again on its next call.
	 */
	public void setLicenseChecker(LicenseChecker _licenseChecker){
		licenseChecker = _licenseChecker;
	}


	
	@Override
	public void storeLicenseKey(String _preferenceKey, String _key){
		ProductLicense productLicense = productLicenseService.getProductLicense(_preferenceKey);
		if(_key == null){
			if(productLicense != null) {
				productLicense.setLicenseKey(_key);
				productLicenseService.updateProductLicense(productLicense);
			}
		}
		else if(productLicense != null){
			productLicense.setLicenseKey(_key);
			productLicenseService.updateProductLicense(productLicense);

		}
		else{
			productLicenseService.createProductLicense(_preferenceKey,"ALK",_key);
		}
	}

	
	@Override
	public String readLicenseKey(String _preferenceKey) {
		ProductLicense productLicense = productLicenseService.getProductLicense(_preferenceKey);
		if(productLicense != null){
			return productLicense.getLicenseKey();
		}
		return null;
	}
	
	
	/**
	 * Null when the instance was built with the first constructor.
	 */
	public String getUpmLicenseChecker() {
		return upmLicenseChecker;
	}
	
	
    
}
