/*
 * Jira admin page action that lists plugin license managers and installs, removes or edits their
 * license keys. execute first checks for system administrator rights and sends other users to the
 * login page. Each command method adds the page's web resources and acts on the manager named by
 * the licenseManagerKey parameter. On success it redirects back to this page with a fresh XSRF
 * token and that manager as the selected product. Public getters serve the page, and
 * getLicenseDetails caches per action instance, using licenseDetailsInProgress to stop recursion
 * between managers that list each other.
 */
package fr.garbelia.jira.apm.client.web.actions;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.jira.web.action.util.CalendarResourceIncluder;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;

import fr.garbelia.jira.apm.api.content.PluginDetails;
import fr.garbelia.jira.apm.api.manager.PluginLicensesManager;
import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;
import fr.garbelia.jira.apm.client.descriptor.ProductLicenseModuleDescriptor;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;
import fr.garbelia.jira.apm.client.license.LicenseDetails;
import fr.garbelia.jira.apm.client.manager.PluginLicensesManagerImpl;
import fr.garbelia.jira.apm.util.PluginHelper;
import fr.garbelia.jira.apm.util.i18n.I18nFactoryCompatibility;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import webwork.action.ServletActionContext;
import webwork.multipart.MultiPartRequestWrapper;

/**
 * Manage Plugins licenses Action.
 * 
 */
public class ALKManagePluginsLicenses extends JiraWebActionSupport {

    private static final long serialVersionUID = 1L;

    private Logger log = Logger.getLogger(ALKManagePluginsLicenses.class);

    /**
     * Resolved once in the constructor by I18nFactoryCompatibility and used by getNBSPText.
     */
    private I18nHelper i18nBean;

    protected PluginAccessor pluginAccessor;
    protected LicenseManagerDirectory licenseManagerDirectory;

    protected I18nHelper.BeanFactory i18nFactory;
    protected final JiraAuthenticationContext jiraAuthenticationContext;
    protected PageBuilderService pageBuilderService;

    /**
     * Request parameters bound through the setters. licenseKeyFile may instead be read lazily from
     * the multipart request.
     */
    private String licenseManagerKey;
    private File licenseKeyFile;
    private String pluginKey = null;
    private String selectedProductKey = null;

    /**
     * Set only by doEditLicenseManager; isEditedLicenseManager compares against it by reference.
     */
    private PluginLicensesManager editedLicenseManager = null;

    protected ErrorCollection errorCollection = new SimpleErrorCollection();
    protected ErrorCollection warningCollection = new SimpleErrorCollection();

    public ALKManagePluginsLicenses(PageBuilderService _pageBuilderService,

            PluginAccessor _pluginAccessor,
            LicenseManagerDirectory _licenseManagerDirectory,

            JiraAuthenticationContext _jiraAuthenticationContext, I18nHelper.BeanFactory _i18nFactory

    ) {

        pluginAccessor = _pluginAccessor;
        licenseManagerDirectory = _licenseManagerDirectory;

        pageBuilderService = _pageBuilderService;

        jiraAuthenticationContext = _jiraAuthenticationContext;
        i18nBean = I18nFactoryCompatibility.getI18nHelper(_jiraAuthenticationContext, _i18nFactory);
    }

    private String getAtlToken() {
        final XsrfTokenGenerator xsrfTokenGenerator = ComponentAccessor.getComponentOfType(XsrfTokenGenerator.class);
        return xsrfTokenGenerator.generateToken(getHttpRequest());
    }

    /**
     * Adds the calendar and page web resources before delegating to Jira's default handling.
     */
    @Override
    @SupportedMethods(RequestMethod.GET)
    public String doDefault() throws Exception {
        addResources();

        return super.doDefault();
    }

    @Override
    @SupportedMethods(RequestMethod.GET)
    @RequiresXsrfCheck
    protected String doExecute() throws Exception {
        addResources();

        return super.doExecute();
    }

    /**
     * The sysadmin check runs before super.execute(). A user without the right is logged and
     * redirected to login.jsp with the current request URI as os_destination, so they return here
     * after signing in.
     */
    @Override
    public String execute() throws Exception {
        if (!this.isSystemAdministrator()) {

            log.warn("Access to [" + this.getClass() + "] requires SysAdmin priviledges ...");
            return getRedirect("/login.jsp?os_destination=" + request.getRequestURI());
        }

        return super.execute();
    }

    /**
     * Without licenseManagerKey nothing is installed and the action just redirects. With a key, a
     * missing upload fails with ERROR before the manager is used, and a manager with a process in
     * progress is skipped silently but still redirects. Otherwise the file is installed and the
     * license is checked straight away. Any exception becomes both a field error under the manager
     * key and a page message, returning ERROR with no redirect.
     */
    @RequiresXsrfCheck
    @SupportedMethods({ RequestMethod.GET, RequestMethod.POST })
    public String doRegisterLicense() {
        addResources();

        if (getLicenseManagerKey() != null) {
            final PluginLicensesManager lm = getLicenseManager(getLicenseManagerKey());

            if (getLicenseKeyFile() == null) {
                addErrorMessage("License Manager Key File is missing");
                return ERROR;
            }

            try {
                if (!lm.isProcessInProgress()) {
                    lm.install(getLicenseKeyFile());
                    lm.checkLicense(false, true);
                }
            } catch (final Exception e) {
                addError(getLicenseManagerKey(), e.getLocalizedMessage());
                addErrorMessage(e.getLocalizedMessage());

                return ERROR;
            }
        }
        return getRedirect(getRedirectUrl());
    }

    /**
     * Pulls in calendar resources for the user's locale, then the web resource named
     * pluginKey:resourceKey, that is the bundle name followed by :manage-licenses.
     */
    protected void addResources() {
        final Locale locale = jiraAuthenticationContext.getLocale();

        // Calendar
        final CalendarResourceIncluder calendarResourceIncluder = new CalendarResourceIncluder();
        calendarResourceIncluder.includeForLocale(locale);

        // Javascript
        final RequiredResources resources = pageBuilderService.assembler().resources();
        resources.requireWebResource(getPluginKey() + ":" + getResourceKey());

    }

    /**
     * Cached after the first successful lookup. When the class is not loaded from an OSGi bundle,
     * the key stays null and is looked up again on each call.
     */
    public String getPluginKey() {
        // Return this add on plugin Key
        if (pluginKey == null) {
            final Bundle bundle = FrameworkUtil.getBundle(this.getClass());
            if (bundle != null) {
                pluginKey = bundle.getSymbolicName();
            }
        }

        return pluginKey;
    }

    /**
     * Overridable, so a subclass page can load its own web resource under the same plugin key.
     */
    protected String getResourceKey() {
        // Return this add on resource important entry if any
        return "manage-licenses";
    }

    /**
     * For licenseManagerKey myKey this yields
     * ALKManagePluginsLicenses.jspa?atl_token=<token>&selectedProductKey=myKey, so the page
     * reopens on that manager.
     */
    private String getRedirectUrl() {
        final StringBuffer urlBuffer = new StringBuffer();

        urlBuffer.append("ALKManagePluginsLicenses.jspa?").append("atl_token=").append(getAtlToken())
                .append("&selectedProductKey=").append(getLicenseManagerKey());

        return urlBuffer.toString();
    }

    /**
     * Same flow as doRegisterLicense without the upload. No key means a plain redirect, and a
     * process in progress skips the uninstall. An exception is printed and shown as a page
     * message, returning ERROR.
     */
    @RequiresXsrfCheck
    @SupportedMethods(RequestMethod.GET)
    public String doUnregisterLicense() {
        addResources();
        if (getLicenseManagerKey() != null) {
            final PluginLicensesManager lm = getLicenseManager(getLicenseManagerKey());

            try {
                if (!lm.isProcessInProgress()) {
                    lm.uninstall();
                }
            } catch (final Exception e) {
                e.printStackTrace();
                addErrorMessage(e.getLocalizedMessage());

                return ERROR;
            }
        }
        return getRedirect(getRedirectUrl());
    }

    /**
     * Renders the page with the named manager marked for editing. selectedProductKey takes the
     * manager's own key rather than the raw parameter.
     */
    @RequiresXsrfCheck
    @SupportedMethods(RequestMethod.GET)
    public String doEditLicenseManager() {
        addResources();

        editedLicenseManager = getLicenseManager(getLicenseManagerKey());
        selectedProductKey = editedLicenseManager.getKey();

        return SUCCESS;
    }

    protected String getRedirectPage() {
        // Return itself by default
        return "ALKManagePluginsLicenses.jspa";
    }

    /**
     * Get Message String where All Spaces have been replaced by &nbsp; entities
     */
    public String getNBSPText(final String _msgKey) {
        final String msg = i18nBean.getText(_msgKey);
        return msg.replaceAll(" ", "&nbsp;");
    }

    public ProductInfoProvider getProductInfoProvider(
            final ModuleDescriptor<ProductInfoProvider> _productLicenseModuleDescriptor) {
        return _productLicenseModuleDescriptor.getModule();
    }

    /**
     * Get Iterator over the Product Info Providers.
     */
    public Iterator<ModuleDescriptor<ProductInfoProvider>> getProductLicenseModuleDescriptorsIterator() {
        return getProductLicenseModuleDescriptors().iterator();
    }

    /**
     * Get the Collection of All Product Info Providers.
     */
    public Collection<ModuleDescriptor<ProductInfoProvider>> getProductLicenseModuleDescriptors() {
        // Gathers the ProductLicenseModuleDescriptor modules of every plugin that provide
        // ProductInfoProvider; each call asks PluginHelper afresh.
        return PluginHelper
                .getInstance().getModuleDescriptorsOfAllPlugins(ProductLicenseModuleDescriptor.class,
                        ProductInfoProvider.class);
    }

    /**
     * Get the Collection of all License Managers.
     */
    public Collection<PluginLicensesManager> getLicenseManagers() {
        // The values of the same directory map that getLicenseManagerByProduct returns.
        return licenseManagerDirectory.getLicenseManagers().values();
    }

    /**
     * Map of all License Manager By Plugin Keys.
     */
    public Map<String, PluginLicensesManager> getLicenseManagerByProduct() {
        return licenseManagerDirectory.getLicenseManagers();
    }

    /**
     * Get Other for a given plugin. License Manager Managers which are not the Given Plugin.
     */
    public Map<PluginLicensesManager, LicenseDetails> getOtherLicenseManagerForPlugin(final String _pluginKey) {
        return getLicenseManagerForPlugin(_pluginKey, false);
    }

    /**
     * With _includeItself false, the manager whose key equals _pluginKey is left out; so are the
     * managers whose details are being built.
     * Collectors.toMap throws on duplicate managers.
     */
    public Map<PluginLicensesManager, LicenseDetails> getLicenseManagerForPlugin(final String _pluginKey,
            boolean _includeItself) {
        final List<PluginLicensesManager> licenseManagerForPlugin = licenseManagerDirectory
                .getLicenseManagerForPlugin(_pluginKey);

        // For _pluginKey A with managers A, B and C and with B in progress, _includeItself false
        // keeps only C. The details of each kept manager come from getLicenseDetails, which may
        // call back into this method.
        final Map<PluginLicensesManager, LicenseDetails> licenseManagerWithLicenseDetails = licenseManagerForPlugin
                .stream().filter((licensePluginManager) -> (_includeItself || !licensePluginManager.getKey().equals(_pluginKey))
                        && !licenseDetailsInProgress.contains(licensePluginManager.getKey())).collect(Collectors.toMap((licensePluginManager) -> licensePluginManager,
                        (licensePluginManager) -> getLicenseDetails(licensePluginManager.getKey())));

        return licenseManagerWithLicenseDetails;
    }

    /**
     * Get a License Manager given its Plugin Key.
     */
    public PluginLicensesManager getLicenseManager(final String _licenseManagerKey) {
        return licenseManagerDirectory.getLicenseManager(_licenseManagerKey);
    }

    public String getLicenseManagerKey() {
        return licenseManagerKey;
    }

    public void setLicenseManagerKey(final String licenseManagerKey) {
        this.licenseManagerKey = licenseManagerKey;
    }

    /**
     * A file set through the setter takes precedence. Otherwise the multipart field licenseKeyFile
     * is read on first use and kept, and a null result is read again on the next call.
     */
    public File getLicenseKeyFile() {
        if (licenseKeyFile == null) {
            licenseKeyFile = getFileFromMultiPartRequestWrapper(getMultipart(), "licenseKeyFile");
        }
        return licenseKeyFile;
    }

    public File getFileFromMultiPartRequestWrapper(final MultiPartRequestWrapper _requestWrapper, final String _fileParamName) {
        return _requestWrapper.getFile(_fileParamName);

    }

    public void setLicenseKeyFile(final File licenseKeyFile) {
        this.licenseKeyFile = licenseKeyFile;
    }

    /**
     * True only for the exact instance stored by doEditLicenseManager, so it depends on the
     * directory handing out the same object each time. With no edit in progress it is false for
     * any non-null manager.
     */
    public boolean isEditedLicenseManager(final PluginLicensesManager _licenseManager) {

        return editedLicenseManager == _licenseManager;
    }

    public boolean isLicenseInstalled(final PluginLicensesManager _licenseManager) {

        return _licenseManager.isLicenseInstalled();
    }

    /**
     * Details by manager key for the life of this action instance, filled only by
     * getLicenseDetails for outermost lookups.
     */
    Map<String, LicenseDetails> allLicenseDetails = new HashMap<>();

    /**
     * Keys of the managers whose details are being built, left out of the details of their other
     * managers, so managers that refer to each other end.
     */
    private final Set<String> licenseDetailsInProgress = new HashSet<>();

    /**
     * Trace for managers A and B that list each other. A is marked in progress and B's details are
     * built; inside that call B leaves out itself and A, so B gets no other details and is not
     * cached while A is still in progress. Back in A, the mark is cleared, and A's details are
     * built with B's and cached. The manager is cast to PluginLicensesManagerImpl because the
     * building overload takes that type.
     */
    public LicenseDetails getLicenseDetails(final String _licenseManagerKey) {
        LicenseDetails licenseDetails = allLicenseDetails.get(_licenseManagerKey);

        if (licenseDetails == null) {
            final PluginLicensesManagerImpl licenseManager = (PluginLicensesManagerImpl) getLicenseManager(_licenseManagerKey);
            licenseManagerDirectory.getLicenseManagerForPlugin(_licenseManagerKey);
            // Builds details for the other managers, each of which recurses into this method
            // without the managers in progress.
            licenseDetailsInProgress.add(_licenseManagerKey);
            final Collection<LicenseDetails> otherLicenseDetails = getLicenseManagerForPlugin(_licenseManagerKey, false)
                    .values();
            licenseDetailsInProgress.remove(_licenseManagerKey);

            licenseDetails = getLicenseDetails(licenseManager, otherLicenseDetails);

            // A null result is never cached, so it is rebuilt on every lookup. Details built within
            // another manager's may leave that one out, so only the outermost ones are cached.
            if (licenseDetailsInProgress.isEmpty()) {
                allLicenseDetails.put(_licenseManagerKey, licenseDetails);
            }
        }

        return licenseDetails;
    }

    /**
     * Builds a new LicenseDetails on each call; caching is left to the key-based overload.
     */
    public LicenseDetails getLicenseDetails(
            final PluginLicensesManagerImpl _licenseManager,
            final Collection<LicenseDetails> _otherLicenseDetails) {
        final LicenseDetails licenseDetails = new LicenseDetails(_licenseManager, _otherLicenseDetails);

        return licenseDetails;

    }

    public boolean isPluginEnabled(final String _pluginKey) {
        return pluginAccessor.isPluginEnabled(_pluginKey);
    }

    /**
     * Builds a fresh PluginDetails from the plugin accessor on each call.
     */
    public PluginDetails getPluginDetails(final String _pluginKey) {
        return new PluginDetails(pluginAccessor, _pluginKey);
    }

    public PluginLicensesManager getEditedLicenseManager() {
        return editedLicenseManager;
    }

    public void setEditedLicenseManager(final PluginLicensesManager editedLicenseManager) {
        this.editedLicenseManager = editedLicenseManager;
    }

    /**
     * Return the current Multi Part Request Wrapper
     */
    protected MultiPartRequestWrapper getMultipart() {
        return ServletActionContext.getMultiPartRequest();
    }

    public String getSelectedProductKey() {
        return selectedProductKey;
    }

    public void setSelectedProductKey(final String selectedProductKey) {
        this.selectedProductKey = selectedProductKey;
    }

}
