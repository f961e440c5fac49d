/*
 * Boots a host from the host.json test data and installs every atlassian-plugin.xml on the test
 * class path, with this product's own descriptor moved to the end. It then starts the framework
 * and logs in as admin before each test, and uninstalls the plug-ins in reverse key order after
 * each. The tests drive the product through the license manager that the license client registers
 * under the product key: its registration and its row on the admin page, the unlicensed state, a
 * UPM license that is read and stored, and the maintenance check against build dates. The
 * manager() helper looks the manager up again on each call, so every test sees the one currently
 * registered.
 */
package fr.garbelia.jira.alkpf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.upm.api.license.entity.Contact;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.upm.api.license.entity.Organization;
import com.atlassian.upm.api.license.entity.Partner;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.license.event.PluginLicenseCheckEvent;
import com.atlassian.upm.api.util.Option;

import de.schlichtherle.license.LicenseContent;

import fr.garbelia.jira.apm.api.config.LicensesTypes;
import fr.garbelia.jira.apm.api.content.ConsumerTypes;
import fr.garbelia.jira.apm.api.content.ExtraWrapper;
import fr.garbelia.jira.apm.client.ao.ProductLicense;
import fr.garbelia.jira.apm.client.ao.service.ProductLicenseService;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;
import fr.garbelia.jira.apm.client.manager.PluginLicensesManagerImpl;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostData;

/** The product loaded after the license client and the commons, as the host starts them. */
class ProductTest {

  /**
   * Plug-in key of the product under test; it names the license manager, the UPM license and the
   * stored license row.
   */
  private static final String KEY = "fr.garbelia.jira.alkpf";
  private Host host;

  @BeforeEach
  void bootHost() throws Exception {
    // The try-with-resources closes the host.json stream as soon as the host data has been read.
    try (InputStream in = ProductTest.class.getResourceAsStream("/host.json")) {
      host = Host.start(HostData.read(in));
    }
    // Collections.list returns a mutable ArrayList, so the descriptors found on the class path can
    // be reordered below.
    List<URL> plugins = Collections.list(ProductTest.class.getClassLoader().getResources("atlassian-plugin.xml"));
    URL product = ProductTest.class.getResource("/atlassian-plugin.xml");
    // Removing the product's own descriptor and appending it installs it after the license client
    // and the commons it needs; remove drops only the first match, and add still appends the URL
    // if it was absent.
    plugins.remove(product);
    plugins.add(product);
    plugins.forEach(host::install);
    // The framework starts only after every descriptor is installed, as the host does at startup.
    host.startFramework();
    host.loggedInUser = "admin";
  }

  @AfterEach
  void stopHost() {
    // Copying the keys lets uninstall change the map without disturbing the loop; reversing the
    // order removes the plug-ins in the opposite of the map's iteration order.
    List<String> keys = new ArrayList<>(host.plugins.keySet());
    Collections.reverse(keys);
    keys.forEach(host::uninstall);
  }

  /**
   * The cast exposes PluginLicensesManagerImpl methods such as getPluginClassLoader and
   * getCheckedLicenseContent, and fails if the directory holds another implementation.
   */
  private PluginLicensesManagerImpl manager() {
    return (PluginLicensesManagerImpl) host.component(LicenseManagerDirectory.class).getLicenseManager(KEY);
  }

  @Test
  void loadingRegistersTheManagerWithItsCheckerAndShowsItOnThePage() throws Exception {
    assertEquals("ALK Product", manager().getProductName());
    assertTrue(manager().getLicenseChecker() != null);
    // The manager keeps the class loader of the product plug-in, which is the same loader that
    // loaded Product.
    assertSame(Product.class.getClassLoader(), manager().getPluginClassLoader());
    // Runs the admin page action with no parameters or files; with no license yet, the product's
    // row carries the licenseMissing marker.
    String html = host.web.runAction("ALKManagePluginsLicenses", Collections.emptyMap(), Collections.emptyMap()).html;
    assertTrue(html.contains("ALK Product (fr.garbelia.jira.alkpf)") && html.contains("licenseMissing"), html);
  }

  @Test
  void unpaidProductWithoutKeyIsNotLicensed() {
    Product product = Product.getInstance();
    assertEquals(KEY, product.getPluginKey());
    assertFalse(product.isLicenseValid());
    SimpleErrorCollection errors = new SimpleErrorCollection();
    // checkLicense reports an invalid license by adding a message to the collection rather than by
    // throwing.
    product.checkLicense(errors);
    assertEquals("[The license of fr.garbelia.jira.alkpf is not valid.]", errors.getErrorMessages().toString());
    // The same text comes back embedded in HTML when it is built from the message key.
    assertTrue(product.getLicenseHtmlMessage("alk.msg.error.product.license.not.valid").contains("The license of fr.garbelia.jira.alkpf is not valid."));
  }

  @Test
  void upmLicenseIsFollowedReadByTheClientAndStored() {
    // The checker is taken from the product plug-in's own context, so these are the events and
    // state of the product's instance.
    LicenseChecker checker = host.plugins.get(KEY).getContext().getBean(LicenseChecker.class);
    // Before UPM holds a license, neither validation nor setup succeeds.
    assertFalse(checker.validateLicense() || checker.isLicenseSetup());
    StringWriter log = new StringWriter();
    // An INFO-level appender on the LicenseChecker logger captures what the checker logs while it
    // handles events.
    Logger.getLogger(LicenseChecker.class).addAppender(new WriterAppender(new SimpleLayout(), log));
    Logger.getLogger(LicenseChecker.class).setLevel(Level.INFO);
    // A check event carrying no license makes the checker log that no license is available.
    host.events.publish(new PluginLicenseCheckEvent(KEY, Option.none()));
    assertTrue(log.toString().contains("No license available for plugin 'fr.garbelia.jira.alkpf'"), log.toString());

    // Once UPM holds a license, the client reads its raw text, stores it in the client plug-in's
    // ProductLicenseService under the source "UPM" with a validation key, and marks the details as
    // validated by UPM.
    host.upm(KEY).setLicense(upmLicense());
    assertTrue(checker.validateLicense() && checker.isLicenseSetup());
    assertEquals("raw-upm-license", manager().getPluginLicense().getRawLicense());
    ProductLicense stored = host.plugins.get("fr.garbelia.jira.apm").getContext().getBean(ProductLicenseService.class)
        .getProductLicense(KEY, "UPM");
    assertEquals("raw-upm-license", stored.getLicenseKey());
    assertNotNull(stored.getValidationKey());
    assertTrue(host.component(LicenseManagerDirectory.class).getLicenseDetails(KEY).isValidatedByUPM());
    assertTrue(Product.getInstance().isLicenseValid());

    // Clearing the UPM license makes validation fail again, while the log still holds the earlier
    // validation message.
    host.upm(KEY).setLicense(null);
    assertFalse(checker.validateLicense());
    assertTrue(log.toString().contains("Validated license for plugin 'fr.garbelia.jira.alkpf'"));
  }

  @Test
  void buildUtilsGiveTheBuildAndTheClientChecksMaintenanceAgainstIt() throws Exception {
    // This pattern is year, month and day, then a dash and the time, as the build strings print
    // their build date.
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
    assertEquals(format.parse("20230204-09:04:50"), BuildUtils.getCurrentBuildDate());
    assertEquals(" Minyaa Suite, Version: 80000.1.20, built the 20230204-09:04:50, by builder, on Windows 10-amd64", BuildUtils.getBuildInformation());
    // A second BuildUtils in the product subpackage carries its own, later build date and version.
    assertEquals(format.parse("20250605-22:40:03"), fr.garbelia.jira.alkpf.product.BuildUtils.getCurrentBuildDate());
    assertEquals(" Minyaa Suite, Version: 80000.1.25, built the 20250605-22:40:03, by builder, on Windows 10-amd64",
        fr.garbelia.jira.alkpf.product.BuildUtils.getBuildInformation());

    // Extras for a commercial, server-based license bound to the host's server id, with a
    // maintenance end earlier than both build dates above.
    Map<String, Object> extra = new HashMap<>();
    extra.put(ExtraWrapper.LICENSE_TYPE, LicensesTypes.LICENSE_COMMERCIAL);
    extra.put(ExtraWrapper.IS_COMMERCIAL_LICENSE, "true");
    extra.put(ExtraWrapper.SERVER_ID, host.data.license.serverId);
    extra.put(ExtraWrapper.MAINTENANCE_END_DATE, format.parse("20230101-00:00:00"));
    LicenseContent content = new LicenseContent();
    // Setting the end of validity one year ahead keeps the license itself in force, so only the
    // maintenance check can fail.
    content.setNotAfter(new DateTime().plusYears(1).toDate());
    content.setConsumerType(ConsumerTypes.SERVER_BASED);
    content.setConsumerAmount(1);
    content.setExtra(extra);
    // The check records its failure text on the manager, and the assertion reads it from there;
    // the text says "too old" because maintenance ended before the build.
    manager().getCheckedLicenseContent(content);
    assertTrue(manager().getLicenseCheckFailureMessage().contains("too old"), manager().getLicenseCheckFailureMessage());

    // Moving the maintenance end to the current time puts it after both build dates, and the same
    // content is checked again.
    extra.put(ExtraWrapper.MAINTENANCE_END_DATE, new Date());
    manager().getCheckedLicenseContent(content);
    assertFalse(manager().getLicenseCheckFailureMessage().contains("too old"), manager().getLicenseCheckFailureMessage());
  }

  /**
   * A UPM license for KEY that is valid, commercial and not an evaluation, with no error, expiry
   * or maintenance end, created and bought a day ago; its raw text is what the client is expected
   * to store.
   */
  private static PluginLicense upmLicense() {
    return new PluginLicense() {
      public String getPluginKey() { return KEY; }
      public String getPluginName() { return "ALK Product"; }
      public String getDescription() { return "ALK Product license"; }
      public String getRawLicense() { return "raw-upm-license"; }
      public boolean isValid() { return true; }
      public boolean isEvaluation() { return false; }
      public Option<LicenseError> getError() { return Option.none(); }
      public LicenseType getLicenseType() { return LicenseType.COMMERCIAL; }
      public Organization getOrganization() { return () -> "Customer"; }
      public Iterable<Contact> getContacts() { return Collections.emptyList(); }
      public Option<Partner> getPartner() { return Option.none(); }
      public DateTime getCreationDate() { return new DateTime().minusDays(1); }
      public DateTime getPurchaseDate() { return new DateTime().minusDays(1); }
      public Option<DateTime> getExpiryDate() { return Option.none(); }
      public Option<DateTime> getMaintenanceExpiryDate() { return Option.none(); }
    };
  }
}
