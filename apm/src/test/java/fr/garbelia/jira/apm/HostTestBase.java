package fr.garbelia.jira.apm;

import com.atlassian.upm.api.license.entity.Contact;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.upm.api.license.entity.Organization;
import com.atlassian.upm.api.license.entity.Partner;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.util.Option;

import fr.garbelia.jira.apm.client.ao.service.ProductLicenseService;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;
import fr.garbelia.jira.apm.client.manager.PluginLicensesManagerImpl;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Host;
import standin.HostData;

/**
 * Boots the stand-in host from the test data, with the license client loaded from its own
 * atlassian-plugin.xml (in its classes folder) and the framework started, as Jira does.
 */
public abstract class HostTestBase {

  protected Host host;

  @BeforeEach
  void bootHost() throws Exception {
    try (InputStream in = HostTestBase.class.getResourceAsStream("/host.json")) {
      host = Host.start(HostData.read(in));
    }
    // The client is installed before the framework starts; tests install their own plugins
    // afterwards.
    host.install(pluginXml(LicenseManagerDirectory.class));
    host.startFramework();
  }

  @AfterEach
  void stopHost() {
    // Keys are walked from last to first, so plugins are removed in reverse of the map's order.
    String[] keys = host.plugins.keySet().toArray(new String[0]);
    for (int i = keys.length - 1; i >= 0; i--) {
      host.uninstall(keys[i]);
    }
  }

  private static URL pluginXml(Class<?> _classOfPlugin) {
    try {
      // Works for a classes folder, whose location ends in "/"; for a jar, this would resolve to a
      // file beside the jar.
      return new URL(_classOfPlugin.getProtectionDomain().getCodeSource().getLocation(), "atlassian-plugin.xml");
    } catch (java.net.MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Installs the test product "test.product" declaring its license in a product-license element;
   * its classes are the test classes, its product component {@code testproduct.TestProduct}.
   */
  protected void installTestProduct() {
    host.install(pluginXml(HostTestBase.class));
  }

  protected LicenseManagerDirectory directory() {
    return host.component(LicenseManagerDirectory.class);
  }

  protected PluginLicensesManagerImpl manager() {
    // The cast holds only while the directory hands out its own implementation; null once
    // test.product is disabled or uninstalled.
    return (PluginLicensesManagerImpl) directory().getLicenseManager("test.product");
  }

  protected ProductLicenseService productLicenses() {
    // Taken from the client plugin's own Spring context, not from the host's components.
    return host.plugins.get("fr.garbelia.jira.apm").getContext().getBean(ProductLicenseService.class);
  }

  /** A UPM license of the test product, as UPM hands it over. */
  protected static PluginLicense upmLicense(String _raw, boolean _evaluation, DateTime _expiry) {
    return new PluginLicense() {
      public String getPluginKey() { return "test.product"; }
      public String getPluginName() { return "Test product"; }
      public String getDescription() { return "Test Product"; }
      public String getRawLicense() { return _raw; }
      public boolean isValid() { return true; }
      public boolean isEvaluation() { return _evaluation; }
      public Option<LicenseError> getError() { return Option.none(); }
      public LicenseType getLicenseType() { return LicenseType.COMMERCIAL; }
      public Organization getOrganization() { return () -> "Customer"; }
      public Iterable<Contact> getContacts() {
        return List.of(new Contact() {
          public String getName() { return "Ann"; }
          public String getEmail() { return "ann@example.com"; }
        });
      }
      public Option<Partner> getPartner() { return Option.none(); }
      // Dates are relative to now, so the license was always created and purchased a day before
      // the test runs.
      public DateTime getCreationDate() { return new DateTime().minusDays(1); }
      public DateTime getPurchaseDate() { return new DateTime().minusDays(1); }
      // A null _expiry gives Option.none, that is, a license without expiry.
      public Option<DateTime> getExpiryDate() { return Option.option(_expiry); }
      public Option<DateTime> getMaintenanceExpiryDate() { return Option.option(_expiry); }
    };
  }

  /**
   * The UPM license checker of a product, of its own class (not a LicenseChecker): the client reaches
   * it through a LicenseCheckerProxy and reads UPM's license from its field pluginLicenseManager.
   */
  public static class UpmChecker {
    /**
     * The client reads this field by its name, so renaming it breaks the lookup.
     */
    private final PluginLicenseManager pluginLicenseManager;
    /**
     * Public and mutable so tests can change the checker's answers after it is built.
     */
    public boolean setup;
    public boolean valid;

    public UpmChecker(PluginLicenseManager _pluginLicenseManager, boolean _setup, boolean _valid) {
      pluginLicenseManager = _pluginLicenseManager;
      setup = _setup;
      valid = _valid;
    }

    public boolean validateLicense() { return valid; }
    public boolean isLicenseSetup() { return setup; }
    public String getPluginKey() { return pluginLicenseManager.getPluginKey(); }
    public PluginLicense getPluginLicense() { return pluginLicenseManager.getLicense().getOrElse(null); }
  }
}
