/*
 * Keeps static registries of license managers, keyed by manager key and by each plugin key a
 * manager covers. Per-class license questions resolve the class to its OSGi bundle symbolic name
 * and OR together the answers of every manager listed under that name. UPM plugin licenses are
 * queued until the framework has started and this plugin is enabled, then each one is stored
 * through ProductLicenseService with a Base64 JSON validation key that counts evaluation renewals.
 * Event listeners, live between afterPropertiesSet and destroy, set the started and enabled flags
 * and drain the queue.
 */
package fr.garbelia.jira.apm.client.directory;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.plugin.event.events.PluginDisabledEvent;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.event.events.PluginFrameworkStartedEvent;
import com.atlassian.plugin.event.events.PluginFrameworkWarmRestartedEvent;
import com.atlassian.upm.api.license.entity.Contact;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.license.event.PluginLicenseChangeEvent;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;
import com.atlassian.upm.api.license.event.PluginLicenseUpdatedEvent;
import com.atlassian.upm.api.util.Option;
import com.google.common.collect.ImmutableMap;

import fr.garbelia.jira.apm.api.checker.LicenseChecker;
import fr.garbelia.jira.apm.api.manager.PluginLicensesManager;
import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;
import fr.garbelia.jira.apm.client.ao.ProductLicense;
import fr.garbelia.jira.apm.client.ao.service.ProductLicenseService;
import fr.garbelia.jira.apm.client.license.LicenseDetails;
import fr.garbelia.jira.apm.client.manager.PluginLicensesManagerImpl;
import fr.garbelia.jira.apm.json.JsonBeanHelper;
import fr.garbelia.jira.apm.json.exception.MapperException;
import fr.garbelia.jira.apm.util.component.ComponentManagerProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * LicenseManagerDirectory default implementation.
 */
public class DefaultLicenseManagerDirectory implements LicenseManagerDirectory, InitializingBean, DisposableBean {

    private static Logger log = Logger.getLogger(DefaultLicenseManagerDirectory.class);

    /**
     * Manager key to manager. Static, so every instance of this class shares the same registry.
     */
    private static Map<String, PluginLicensesManager> licenseManagersByProduct = new HashMap<String, PluginLicensesManager>();

    /**
     * Plugin key to every manager whose getManagedPluginKeys lists it; addLicenseManager and
     * removeLicenseManager keep it in step with licenseManagersByProduct.
     */
    private static Map<String, List<PluginLicensesManager>> licenseManagersByPlugin = new HashMap<String, List<PluginLicensesManager>>();


    private final ProductLicenseService productLicenseService;

    /**
     * Licenses waiting for storage to become possible; holdUPMLicense appends at the tail and
     * tryStoreUPMLicenses takes from the head, so they are stored in arrival order.
     */
    private LinkedList<PluginLicense> pluginLicenses = new LinkedList<PluginLicense>();
    /**
     * Set true by framework-start and license events, but overwritten with
     * ComponentManagerProxy.isStarted() on each holdUPMLicense call, so it can also go back to
     * false.
     */
    private boolean frameworkWarmStarted = false;
    /**
     * Tracks this plugin's own enable and disable events only; events for other plugins do not
     * change it.
     */
    private boolean pluginEnabled = false;
    private final EventPublisher eventPublisher;
    private final JsonBeanHelper jsonBeanHelper;
    /**
     * Keys of the managers whose details this thread is building, left out of the details of their
     * other managers, so managers that refer to each other end.
     */
    private final ThreadLocal<Set<String>> licenseDetailsInProgress = ThreadLocal.withInitial(HashSet::new);

    /**
     * Listeners are not registered here; afterPropertiesSet does that.
     */
    public DefaultLicenseManagerDirectory(EventPublisher _eventPublisher, ProductLicenseService _productLicenseService) {
        this.eventPublisher = _eventPublisher;
        this.productLicenseService = _productLicenseService;
        this.jsonBeanHelper = JsonBeanHelper.getInstance(log);
    }

    /**
     * Only logs the change; storing happens through holdUPMLicense and the framework and enable
     * events.
     */
    @EventListener
    public void handleEvent(PluginLicenseChangeEvent _pluginLicenseChangeEvent) {
        String creationDate = _pluginLicenseChangeEvent.getLicense().getCreationDate().toString();
        String pluginName = _pluginLicenseChangeEvent.getLicense().getPluginName();
        String pluginKey = _pluginLicenseChangeEvent.getLicense().getPluginKey();

        log.debug("License for Plugin " + pluginName + "[" + pluginKey + "] created on " + creationDate + " just installed.");



    }


    private boolean hasStarted() {
        return ComponentManagerProxy.isStarted();
    }

    /**
     * Marks the framework as started so a later enable event drains the queue; nothing is stored
     * here.
     */
    @EventListener
    public void onPluginLicenseUpdatedEvent(PluginLicenseUpdatedEvent _pluginLicenseUpdatedEvent) {
        this.frameworkWarmStarted = true;
        log.info("Plugin License Updated for :" + _pluginLicenseUpdatedEvent.getPluginKey());
    }

    @EventListener
    public void onPluginLicenseRemovedEvent(PluginLicenseRemovedEvent _pluginLicenseRemovedEvent) {
        this.frameworkWarmStarted = true;
        log.info("Plugin License Removed for :" + _pluginLicenseRemovedEvent.getPluginKey());
    }

    @Override
    public Map<String, PluginLicensesManager> getLicenseManagers() {
        // An immutable snapshot: later registrations are not seen through it, and writes to it
        // throw.
        return ImmutableMap.copyOf(licenseManagersByProduct);
    }

    @Override
    public Map<String, List<PluginLicensesManager>> getLicenseManagersByPlugin() {
        // The copy is shallow: the lists inside are the live lists of the registry, which
        // removeLicenseManager relies on to edit them in place.
        return ImmutableMap.copyOf(licenseManagersByPlugin);
    }

    @Override
    public Map<String, PluginLicensesManager> addLicenseManager(PluginLicensesManager _licenseManager) {
        PluginLicensesManager previousLicenseManager = licenseManagersByProduct.put(_licenseManager.getKey(), _licenseManager);
        // Each managed plugin key gets the manager through addLicenseManagerByPlugin, which drops
        // any manager with the same key first, so re-adding a manager does not duplicate it.
        for (String pluginKey : _licenseManager.getManagedPluginKeys()) {
            addLicenseManagerByPlugin(pluginKey, _licenseManager);
        }
        log.info("License Manager added for :" + _licenseManager.getKey());
        return getLicenseManagers();
    }

    @Override
    public void removeLicenseManager(String _pluginKey) {
        // The parameter is looked up as a manager key, the same key addLicenseManager stores
        // under.
        PluginLicensesManager licenseManager = licenseManagersByProduct.remove(_pluginKey);
        if(licenseManager != null){
            List<PluginLicensesManager> licenseManagerToRemove = new ArrayList<PluginLicensesManager>();
            licenseManagerToRemove.add(licenseManager);
            for (String pluginKey : licenseManager.getManagedPluginKeys()) {
                // getLicenseManagerByPlugin returns the live stored list here, so removeAll edits
                // the registry; removeAll matches by equals, so every equal entry goes.
                getLicenseManagerByPlugin(pluginKey).removeAll(licenseManagerToRemove);
                // A plugin left with no manager loses its entry, so lookups for it fall back to a
                // fresh empty list.
                if (getLicenseManagerByPlugin(pluginKey).isEmpty()) {
                    licenseManagersByPlugin.remove(pluginKey);
                }
            }

        }
    }

    /**
     * Matches existing entries by getKey, not equals, so a new object with the same key replaces
     * the old one, and it is appended at the end of the list. A null manager is ignored.
     */
    public void addLicenseManagerByPlugin(String _pluginKey, PluginLicensesManager _licenseManager) {
        if (_licenseManager != null) {
            List<PluginLicensesManager> licenseManagerToRemove = new ArrayList<PluginLicensesManager>();
            List<PluginLicensesManager> licenseManagers = getLicenseManagerByPlugin(_pluginKey);
            for (PluginLicensesManager licenseManager : licenseManagers) {
                if (licenseManager.getKey().equals(_licenseManager.getKey())) {
                    licenseManagerToRemove.add(licenseManager);
                }
            }
            licenseManagers.removeAll(licenseManagerToRemove);
            licenseManagers.add(_licenseManager);
            // Needed when the plugin had no entry and the list is new; otherwise it stores the
            // same live list again.
            licenseManagersByPlugin.put(_pluginKey, licenseManagers);
        }

    }


    /**
     * Returns the live stored list, or a fresh list that is not stored when the key is unknown;
     * edits to that fresh list are lost unless the caller puts it back.
     */
    public List<PluginLicensesManager> getLicenseManagerByPlugin(String _pluginKey) {
        List<PluginLicensesManager> licenseManagers = getLicenseManagersByPlugin().get(_pluginKey);
        return licenseManagers == null ? new ArrayList<PluginLicensesManager>() : licenseManagers;
    }



    @Override
    public PluginLicensesManager getLicenseManager(ProductInfoProvider _productInfoProvider) {
        String productKey = _productInfoProvider.getProductKey();
        return getLicenseManager(productKey);
    }

    @Override
    public PluginLicensesManager getLicenseManager(String _productKey) {
        return getLicenseManagers().get(_productKey);
    }

    @Override
    public String getPluginKey(Class _clazz) {
        String pluginKey = null;

        // Retrieve the plugin bundle owning the class
        Bundle bundle = FrameworkUtil.getBundle(_clazz);
        if (bundle != null) {
            pluginKey = bundle.getSymbolicName();
        }
        return pluginKey;
    }

    @Override
    public List<PluginLicensesManager> getLicenseManagerForPlugin(Class _clazz) {
        // A null plugin key finds no entry, so such a class gets an empty list.
        return getLicenseManagerForPlugin(getPluginKey(_clazz));
    }

    @Override
    public List<PluginLicensesManager> getLicenseManagerForPlugin(String _pluginKey) {
        List<PluginLicensesManager> llm = getLicenseManagersByPlugin().get(_pluginKey);

        if (llm == null) {
            llm = new ArrayList<PluginLicensesManager>();
        }

        return llm;
    }

    @Override
    public boolean isLicenseValid(Class _clazz) {

        // True when at least one manager reports valid, false when there are none; the ||
        // short-circuits, so managers after the first valid one are not asked.
        boolean isLicenseValid = false;
        for (PluginLicensesManager licenseManager : getLicenseManagerForPlugin(_clazz)) {
            isLicenseValid = isLicenseValid || licenseManager.isLicenseValid();
        }

        return isLicenseValid;
    }

    @Override
    public boolean isLicenseSetup(Class _clazz) {

        // Same rule as isLicenseValid: any manager set up is enough, and no managers gives false.
        boolean isLicenseSetup = false;
        for (PluginLicensesManager licenseManager : getLicenseManagerForPlugin(_clazz)) {
            isLicenseSetup = isLicenseSetup || licenseManager.isLicenseSetup();
        }


        return isLicenseSetup;
    }

    @Override
    public boolean isLicenseInstalled(Class _clazz) {
        boolean isLicenseInstalled = false;
        List<PluginLicensesManager> licenseManagersForPlugin = getLicenseManagerForPlugin(_clazz);
        if (licenseManagersForPlugin != null) {
            for (PluginLicensesManager licenseManager : licenseManagersForPlugin) {
                isLicenseInstalled = isLicenseInstalled || licenseManager.isLicenseInstalled();
            }
        }

        return isLicenseInstalled;
    }

    @Override
    public String getNeededLicenseMessage(Class _clazz) {
        // For plugin key p with one manager named N with key k, this yields "The plugin [p] can be
        // licensed by following Product License :\n\t- N [k]\n".
        StringBuffer msg = new StringBuffer();
        msg
                .append("The plugin [")
                .append(this.getPluginKey(_clazz))
                .append("] can be licensed by following Product License :\n");

        for (PluginLicensesManager licenseManager : getLicenseManagerForPlugin(_clazz)) {
            msg.append("\t- ").append(licenseManager.getProductName()).append(" [").append(licenseManager.getKey()).append("]").append("\n");
        }

        return msg.toString();
    }

    @Override
    public void register(LicenseChecker _licenseChecker) {
        // The checker's plugin key is looked up as a manager key. Only a PluginLicensesManagerImpl
        // gets the checker and has its UPM license held; any other manager, or none, is ignored
        // without notice.
        PluginLicensesManager licenseManager = getLicenseManager(_licenseChecker.getPluginKey());
        // set the licenseChecker for the concerned product
        if (licenseManager instanceof PluginLicensesManagerImpl) {
            PluginLicensesManagerImpl jiraProductLicenseManager = (PluginLicensesManagerImpl) licenseManager;
            jiraProductLicenseManager.setLicenseChecker(_licenseChecker);
            holdUPMLicense(_licenseChecker);
        }
    }

    @Override
    public void holdUPMLicense(LicenseChecker _licenseChecker) {
        // holdUPMLicense(PluginLicense) tolerates a null license from the checker: it neither
        // stores nor queues it.
        PluginLicense pluginLicense = PluginLicensesManagerImpl.getPluginLicense(_licenseChecker);
        holdUPMLicense(pluginLicense);
    }

    @Override
    public void holdUPMLicense(PluginLicense _pluginLicense) {
        try {
            // Refreshed on every call, so storing happens only if the component manager reports
            // started right now.
            this.frameworkWarmStarted = hasStarted();
            // Stores at once only when started and this plugin is enabled; otherwise the license
            // waits in the queue for the next framework or enable event.
            if (frameworkWarmStarted && pluginEnabled) {
                tryStoreUPMLicense(_pluginLicense);
            } else {
                if (_pluginLicense != null) {
                    pluginLicenses.add(_pluginLicense);
                }
            }
        } catch (AbstractMethodError e) {
            log.error(e);
        }
    }

    @EventListener
    public void onPluginFrameworkWarmRestartedEvent(PluginFrameworkWarmRestartedEvent pluginFrameworkWarmRestartedEvent) {
        // Drains the queue without checking pluginEnabled.
        this.frameworkWarmStarted = true;
        tryStoreUPMLicenses();
    }

    private String pluginKey = null;

    /**
     * Caches this class's own bundle name, used to recognise this plugin's enable and disable
     * events; if there is no bundle it stays null, is looked up again on each call, and no event
     * matches.
     */
    public String getPluginKey() {
        if (pluginKey == null) {
            pluginKey = this.getPluginKey(this.getClass());
        }

        return pluginKey;
    }

    @EventListener
    public void onPluginEnabled(PluginEnabledEvent pluginEnabledEvent) {
        // Queued licenses are stored here only if a framework event, a license event or a
        // holdUPMLicense call already set frameworkWarmStarted; otherwise they wait for the
        // framework event.
        if (pluginEnabledEvent.getPlugin().getKey().equals(getPluginKey())) {
            pluginEnabled = true;
            if (frameworkWarmStarted) {
                tryStoreUPMLicenses();
            }
        }
    }

    @EventListener
    public void onPluginDisabled(PluginDisabledEvent pluginDisabledEvent) {
        if (pluginDisabledEvent.getPlugin().getKey().equals(getPluginKey())) {
            pluginEnabled = false;
            // The queue is still drained once on this plugin's own disable, storing whatever was
            // held.
            tryStoreUPMLicenses();
        }
    }

    @EventListener
    public void onPluginFrameworkStartedEvent(PluginFrameworkStartedEvent pluginFrameworkStartedEvent) {
        this.frameworkWarmStarted = true;
        tryStoreUPMLicenses();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Listeners receive events only between this Spring callback and destroy.
        eventPublisher.register(this);
    }

    @Override
    public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }

    /**
     * Takes licenses from the head and stores them until remove() throws NoSuchElementException on
     * the empty queue, which ends the loop. Each license leaves the queue before it is stored, so
     * one whose storing throws is not queued again.
     */
    private void tryStoreUPMLicenses() {

        try {
            while (true) {
                PluginLicense pluginLicense = pluginLicenses.remove();
                tryStoreUPMLicense(pluginLicense);
            }
        } catch (NoSuchElementException e) {
            return;
        }

    }

    /**
     * Puts licenseCount, isEvaluation, creation and purchase dates, the expiry date when defined,
     * and contact emails into a map, writes it as JSON and Base64-encodes it. Emails are the
     * earlier list followed by this license's contacts, duplicates kept: [a] plus contact b gives
     * [a, b]. Returns null when JSON writing throws IOException.
     */
    private String buildValidationKey(PluginLicense _pluginLicense, List<String> _previousContactEmails, Integer _licenseCount) {
        String validationKey = null;
        try {
            Map<String, Object> upmParams = new HashMap<String, Object>();
            upmParams.put("licenseCount", _licenseCount);
            upmParams.put("isEvaluation", _pluginLicense.isEvaluation());
            upmParams.put("creationDate", _pluginLicense.getCreationDate().toDate());
            upmParams.put("purchaseDate", _pluginLicense.getPurchaseDate().toDate());
            Option<DateTime> mayBeExpiryDateTime = _pluginLicense.getExpiryDate();
            if (mayBeExpiryDateTime.isDefined()) {
                upmParams.put("expiryDate", mayBeExpiryDateTime.get().toDate());
            }

            List<String> contactEmails = new ArrayList<String>(_previousContactEmails);
            for (Contact contact : _pluginLicense.getContacts()) {
                contactEmails.add(contact.getEmail());
            }
            upmParams.put("contactEmails", contactEmails);

            String toString = jsonBeanHelper.getBuilder().get().writeValueAsString(upmParams);
            // getBytes uses the platform default charset, as does the new String in
            // readValidationKey that decodes it.
            validationKey = Base64.getEncoder().encodeToString(toString.getBytes());

        } catch (IOException e) {
        }

        return validationKey;
    }

    /**
     * Reverses buildValidationKey: Base64 to JSON to a String-to-Object map. Throws a plain
     * Exception when the key is null or the JSON cannot be mapped; Base64 decode throws
     * IllegalArgumentException on a malformed string.
     */
    private Map<String, Object> readValidationKey(ProductLicense _productLicense) throws Exception {
        Map<String, Object> validationParams = null;
        String validationKey = _productLicense.getValidationKey();

        if (validationKey != null) {
            String decodedJson = new String(Base64.getDecoder().decode(validationKey));
            try {
                validationParams = jsonBeanHelper.getBeanMap(String.class, Object.class, decodedJson);
            } catch (MapperException e) {
                e.printStackTrace();
            }
        }

        if (validationParams == null) {
            throw new Exception("Validation Key is inconsistent");
        }

        return validationParams;
    }

    @Override
    public boolean isValidProductLicense(ProductLicense _productLicense, ErrorCollection _errorCollection) {
        // A null license or null key is invalid without an error message. Any exception while
        // reading makes it false with no message; examples are a missing licenseCount (unboxing
        // null) or a value of another type.
        boolean isValidProductLicense = true;

        try {
            if ((_productLicense == null) || (_productLicense.getValidationKey() == null)) {
                isValidProductLicense = false;
            } else {
                Map<String, Object> validationParams = readValidationKey(_productLicense);
                Integer licenseCount = (Integer) validationParams.get("licenseCount");


                // Counts run 0 at first storage, plus one per evaluation key change: the fifth
                // evaluation change gives 5 and fails. The -1 written for an unreadable key fails
                // too.
                if ((licenseCount < 0) || (licenseCount > 4)) {
                    isValidProductLicense = false;
                    _errorCollection.addErrorMessage("apm.client.error.product.upm.license.abused.usage");
                }

                List<String> blackListedEmails = new ArrayList<String>();
                List<String> contactEmails = (List<String>) validationParams.get("contactEmails");
                List<String> blackListed = contactEmails.stream()
                        .filter(contactEmail -> blackListedEmails.contains(contactEmail)).collect(Collectors.toList());

                if (!blackListed.isEmpty()) {
                    isValidProductLicense = false;
                    _errorCollection.addErrorMessage("apm.client.error.product.upm.license.blacklisted.email");
                }

            }
        } catch (Exception e1) {
            isValidProductLicense = false;
        }

        return isValidProductLicense;
    }

    /**
     * With no key yet, the count starts at 0 with no earlier emails. Otherwise the stored key is
     * read and rebuilt from it.
     */
    private void applyValidationKey(ProductLicense _productLicense, PluginLicense _pluginLicense) {
        if (_productLicense.getValidationKey() == null) {
            _productLicense.setValidationKey(buildValidationKey(_pluginLicense, Collections.emptyList(), 0));
        } else {

            try {
                Map<String, Object> validationParams = readValidationKey(_productLicense);
                Integer licenseCount = (Integer) validationParams.get("licenseCount");
                // Earlier contact emails are carried forward and the current contacts appended by
                // buildValidationKey, so the list grows with every key change.
                List<String> contactEmails = (List<String>) validationParams.get("contactEmails");

                contactEmails.contains(contactEmails);
                // An evaluation license adds one to the stored count and any other resets it:
                // stored 2 with an evaluation license becomes 3, without one it becomes 0.
                licenseCount = (_pluginLicense.isEvaluation()) ? licenseCount + 1 : 0;

                _productLicense.setValidationKey(buildValidationKey(_pluginLicense, contactEmails, licenseCount));
            } catch (Exception e) {
                // An unreadable key is replaced with count -1, which isValidProductLicense rejects
                // as out of range.
                _productLicense.setValidationKey(buildValidationKey(_pluginLicense, Collections.emptyList(), -1));
            }
        }
    }

    private void tryStoreUPMLicense(PluginLicense _pluginLicense) {
        try {
            if (_pluginLicense != null) {
                // Storage is one row per plugin key under the "UPM" type.
                ProductLicense productLicense = this.productLicenseService.getProductLicense(_pluginLicense.getPluginKey(), "UPM");
                if (productLicense == null) {
                    productLicense = this.productLicenseService.createProductLicense(_pluginLicense.getPluginKey(), "UPM", _pluginLicense.getRawLicense());
                    applyValidationKey(productLicense, _pluginLicense);
                    // The new row is saved again so that its validation key is persisted.
                    this.productLicenseService.updateProductLicense(productLicense);
                } else if (!productLicense.getLicenseKey().equals(_pluginLicense.getRawLicense())) {
                    applyValidationKey(productLicense, _pluginLicense);
                    productLicense.setLicenseKey(_pluginLicense.getRawLicense());
                    this.productLicenseService.updateProductLicense(productLicense);
                }
            }

        } catch (AbstractMethodError e) {
            log.error(e);
        }
    }

    @Override
    public LicenseDetails getLicenseDetails(String _licenseManagerKey) {
        // Throws ClassCastException if the registered manager is not a PluginLicensesManagerImpl.
        // The details of the other managers for the key are gathered first, without the managers
        // in progress.
        PluginLicensesManagerImpl licenseManager = (PluginLicensesManagerImpl) getLicenseManager(_licenseManagerKey);
        Collection<LicenseDetails> otherLicenseDetails;
        // Marked in progress for this thread before the other managers are gathered, so their own
        // getLicenseDetails calls skip this key; finally unmarks it even if gathering throws.
        licenseDetailsInProgress.get().add(_licenseManagerKey);
        try {
            otherLicenseDetails = getLicenseManagerForPlugin(_licenseManagerKey, false).values();
        } finally {
            licenseDetailsInProgress.get().remove(_licenseManagerKey);
        }
        LicenseDetails licenseDetails = getLicenseDetails(licenseManager, otherLicenseDetails);

        return licenseDetails;
    }

    /**
     * Wraps the manager with the details already built for the other managers of its key.
     */
    public LicenseDetails getLicenseDetails(PluginLicensesManagerImpl _licenseManager, Collection<LicenseDetails> _otherLicenseDetails) {

        LicenseDetails licenseDetails = new LicenseDetails(_licenseManager, _otherLicenseDetails);
        return licenseDetails;
    }

    /**
     * Looks the key up as a plugin key and keeps managers whose key differs from it and is not in
     * progress on this thread, mapping each one to its recursively built details.
     * getLicenseDetails passes false; with true no manager passes the filter. Example: A and B
     * both listed under keys A and B. Details of A exclude A and build B; for B, A is in progress,
     * so B gets no others.
     */
    public Map<PluginLicensesManager, LicenseDetails> getLicenseManagerForPlugin(String _pluginKey, boolean _includeItself) {
        List<PluginLicensesManager> licenseManagerForPlugin = getLicenseManagerForPlugin(_pluginKey);

        Map<PluginLicensesManager, LicenseDetails> licenseManagerWithLicenseDetails =
                licenseManagerForPlugin
                        .stream()
                        .filter(licensePluginManager -> !_includeItself && !licensePluginManager.getKey().equals(_pluginKey)
                                && !licenseDetailsInProgress.get().contains(licensePluginManager.getKey()))
                        .collect(
                                Collectors.toMap(licensePluginManager -> licensePluginManager,
                                        licensePluginManager -> getLicenseDetails(licensePluginManager.getKey())
                                )
                        );

        return licenseManagerWithLicenseDetails;
    }
}
