/*
 * Tests how the directory maps plug-ins to the test product's manager, and how a UPM license
 * registered through a checker is held, stored and validated. The first test checks lookups by
 * class and by key, and the three license states before and after a checker with a UPM license is
 * registered. The second stops the framework so that nothing is stored until startFramework. It
 * then replaces evaluation licenses until the fifth is refused, and checks that the stored
 * validation key rejects a missing or foreign value.
 */
package fr.garbelia.jira.apm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

import fr.garbelia.jira.apm.api.checker.LicenseCheckerProxy;
import fr.garbelia.jira.apm.client.ao.ProductLicense;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;
import fr.garbelia.jira.apm.client.manager.PluginLicensesManagerImpl;
import fr.garbelia.jira.apm.testproduct.TestProduct;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.HostUpm;

/** Job 4: the directory of managers, and the UPM licenses it holds and stores. */
class LicenseManagerDirectoryTest extends HostTestBase {

  private LicenseManagerDirectory directory;
  private PluginLicensesManagerImpl manager;
  private HostUpm upm;

  @BeforeEach
  void declareProduct() {
    installTestProduct();
    directory = directory();
    manager = manager();
    upm = host.upm("test.product");
  }

  @Test
  void managersByProductAndPluginAndTheStateOfAPluginClass() throws Exception {
    // A class outside any managed plug-in, such as String, yields an empty list, as does an
    // unknown plug-in key.
    assertEquals(List.of(manager), directory.getLicenseManagerForPlugin(TestProduct.class));
    assertTrue(directory.getLicenseManagerForPlugin("unknown.plugin").isEmpty());
    assertTrue(directory.getLicenseManagerForPlugin(String.class).isEmpty());
    assertEquals(manager, directory.getLicenseManagers().get("test.product"));
    assertFalse(directory.isLicenseSetup(TestProduct.class));
    assertFalse(directory.isLicenseInstalled(TestProduct.class));
    assertFalse(directory.isLicenseValid(TestProduct.class));
    // The message names the plug-in, then puts each product able to license it on its own
    // tab-indented line.
    assertEquals("The plugin [test.product] can be licensed by following Product License :\n\t- Test Product [test.product]\n",
        directory.getNeededLicenseMessage(TestProduct.class));

    // The license has no expiry and is set before the checker is registered, so the first check
    // already sees it.
    upm.setLicense(upmLicense("raw-1", false, null));
    directory.register(new LicenseCheckerProxy(new UpmChecker(upm, true, true)));
    assertTrue(directory.isLicenseSetup(TestProduct.class));
    assertTrue(directory.isLicenseInstalled(TestProduct.class));
    assertTrue(directory.isLicenseValid(TestProduct.class));
  }

  @Test
  void upmLicensesAreHeldUntilStartThenStoredWithACountedValidationKey() throws Exception {
    // While the framework is not started, the registered license is only held, so nothing is
    // stored yet.
    host.frameworkStarted = false;
    upm.setLicense(upmLicense("evaluation-0", true, null));
    directory.register(new LicenseCheckerProxy(new UpmChecker(upm, true, true)));
    assertNull(productLicenses().getProductLicense("test.product", "UPM"));

    host.startFramework();
    ProductLicense stored = productLicenses().getProductLicense("test.product", "UPM");
    assertEquals("evaluation-0", stored.getLicenseKey());
    // The stored validation key is what isValidProductLicense reads to accept the license and keep
    // the count.
    assertNotNull(stored.getValidationKey());
    ErrorCollection errors = new SimpleErrorCollection();
    assertTrue(manager.isValidProductLicense(errors));

    // Each new evaluation license counts one more; a fifth replacement is refused, a paid one resets.
    for (int count = 1; count <= 5; count++) {
      upm.setLicense(upmLicense("evaluation-" + count, true, null));
      // getPluginLicense reads the current UPM license, which is what stores a new key and counts
      // an evaluation replacement. Counts 1 to 4 stay valid and count 5 is refused.
      manager.getPluginLicense();
      assertEquals(count <= 4, manager.isValidProductLicense(errors), "count " + count);
    }
    // The error collection is shared across the loop, and only the fifth pass failed, so it holds
    // one message key.
    assertEquals(List.of("apm.client.error.product.upm.license.abused.usage"), List.copyOf(errors.getErrorMessages()));
    // Reading the same fifth license again.
    manager.getPluginLicense();
    assertFalse(manager.isValidProductLicense(new SimpleErrorCollection()), "the same license is not counted again, nor reset");
    upm.setLicense(upmLicense("paid", false, null));
    manager.getPluginLicense();
    assertTrue(manager.isValidProductLicense(new SimpleErrorCollection()));
    assertEquals("paid", productLicenses().getProductLicense("test.product", "UPM").getLicenseKey());

    // A null stored license is refused outright.
    assertFalse(directory.isValidProductLicense(null, errors));
    stored = productLicenses().getProductLicense("test.product", "UPM");
    // A validation key that the directory did not write is refused, and so is a null key.
    stored.setValidationKey("bm90IGpzb24=");
    assertFalse(directory.isValidProductLicense(stored, errors));
    stored.setValidationKey(null);
    assertFalse(directory.isValidProductLicense(stored, errors));
  }
}
