/*
 * Tracks the plugin's license as held by the Universal Plugin Manager and answers license queries
 * for the apm client. The constructor registers this object with both the license event registry
 * and the license manager directory, so license check, change and removal events reach the
 * handleEvent overloads. Each handler turns its event into an optional license and passes it to
 * checkLicense, which only logs the outcome. The query methods read the current license from the
 * license manager on every call; the only value kept from construction is the plugin key.
 */
package fr.garbelia.jira.alkpf;

import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;
import com.atlassian.event.api.EventListener;
import com.atlassian.plugin.PluginController;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.license.event.PluginLicenseChangeEvent;
import com.atlassian.upm.api.license.event.PluginLicenseCheckEvent;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;
import com.atlassian.upm.api.util.Option;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseChecker implements fr.garbelia.jira.apm.api.checker.LicenseChecker {

    private static final Logger log = LoggerFactory.getLogger(LicenseChecker.class);

    private final PluginController pluginController;
    private final PluginLicenseManager pluginLicenseManager;
    private final String pluginKey;

    public LicenseChecker(
        PluginController pluginController,
        PluginLicenseManager pluginLicenseManager,
        PluginLicenseEventRegistry pluginLicenseEventRegistry,
        LicenseManagerDirectory _licenseManagerDirectory) {
        this.pluginController = pluginController;
        this.pluginLicenseManager = pluginLicenseManager;
        // Read once here; every log message and getPluginKey use this value.
        this.pluginKey = pluginLicenseManager.getPluginKey();
        //this allows us to watch for changes in the license.
        pluginLicenseEventRegistry.register(this);
        _licenseManagerDirectory.register(this);
    }

    @EventListener
    public void handleEvent(PluginLicenseCheckEvent event) {
        System.out.println("HANDING CHECK EVENT: " + event);
        checkLicense(event.getLicense());
    }

    @EventListener
    public void handleEvent(PluginLicenseChangeEvent event) {
        System.out.println("HANDING CHANGE EVENT: " + event);
        // A change event carries the license itself, so it is wrapped in Option.some to share the
        // check path with the other events.
        checkLicense(Option.some(event.getLicense()));
    }

    @EventListener
    public void handleEvent(PluginLicenseRemovedEvent event) {
        System.out.println("HANDING REMOVE EVENT: " + event);
        // Removal carries no license, so an empty Option is checked, which logs the no-license
        // message and then the disabling message.
        checkLicense(Option.none(PluginLicense.class));
    }

    // logs when the license is missing or invalid
    private final void checkLicense(Option<PluginLicense> maybeLicense) {
        checkLicense(maybeLicense, true);
    }

    private final void checkLicense(Option<PluginLicense> maybeLicense, final boolean _verbose) {
        // The single-argument isValidLicense always logs, so the validity message is written even
        // when _verbose is false; _verbose only controls the disabling line.
        if (!isValidLicense(maybeLicense) && _verbose) {
            log.info("Disabling plugin '" + pluginKey + "'");
        }
    }

    private final boolean isValidLicense(Option<PluginLicense> maybeLicense) {
        return isValidLicense(maybeLicense, true);
    }

    private final boolean isValidLicense(Option<PluginLicense> maybeLicense, final boolean _verbose) {
        // The Option holds zero or one license, so the body runs at most once and returns; an
        // empty Option falls through to the no-license case.
        for (PluginLicense license : maybeLicense) {
            if (!license.isValid()) {
                if (_verbose) {
                    log.info("Invalid license for plugin \"" + pluginKey + "\" ("
                        + license.getError().getOrElse((LicenseError) null) + ")");
                }
                return false;
            } else {
                if (_verbose) {
                    log.info("Validated license for plugin '" + pluginKey + "'");
                }
                return true;
            }
        }
        if (_verbose) {
            log.info("No license available for plugin '" + pluginKey + "'");
        }
        return false;
    }

    @Override
    public boolean validateLicense() {
        return validateLicense(true);
    }

    public boolean validateLicense(final boolean _verbose) {
        Option<PluginLicense> license = pluginLicenseManager.getLicense();
        // checkLicense always logs, so with _verbose true the license is evaluated and logged
        // twice: once here and once in the return expression.
        checkLicense(license);
        return isValidLicense(license, _verbose);
    }

    @Override
    public boolean isLicenseSetup() {
        Option<PluginLicense> license = pluginLicenseManager.getLicense();
        return license.isDefined();
    }

    @Override
    public String getPluginKey() {
        return pluginKey;
    }

    @Override
    public PluginLicense getPluginLicense() {
        // isLicenseSetup tells callers whether a license is present before they ask for it here.
        Option<PluginLicense> mayBeLicense = pluginLicenseManager.getLicense();
        PluginLicense pluginLicense = mayBeLicense.get();
        return pluginLicense;
    }

}
