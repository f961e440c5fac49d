/*
 * Tests a manager with no license key, keys that fail verification, and a key moved from Java
 * Preferences into the ActiveObjects store. Without a key, nothing is set up, installed or valid,
 * and the one failure is high and carries TrueLicense's no-license message. Install refuses an
 * unverifiable key, whether given as a string or as a file, and stores nothing. A key left in the
 * preferences under the product name is moved to the ActiveObjects record of type ALK, and
 * uninstall then clears it.
 */
package fr.garbelia.jira.apm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.schlichtherle.license.NoLicenseInstalledException;

import fr.garbelia.jira.apm.api.content.PluginLicenseParamProvider;
import fr.garbelia.jira.apm.api.failures.LicenseCheckFailure;
import fr.garbelia.jira.apm.api.failures.LicenseCheckFailureFactory;
import fr.garbelia.jira.apm.client.ao.ProductLicense;
import fr.garbelia.jira.apm.client.manager.PluginLicensesManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: a manager with no key, keys that fail verification, the key store in ActiveObjects. */
class LicenseManagerTest extends HostTestBase {

  private PluginLicensesManagerImpl manager;

  @BeforeEach
  void declareProduct() {
    installTestProduct();
    manager = manager();
  }

  @Test
  void withoutKeyNothingIsSetUpAndUnverifiableKeysAreRefusedUnstored(@TempDir File _dir) throws Exception {
    assertFalse(manager.isLicenseSetup());
    assertFalse(manager.isLicenseInstalled());
    assertFalse(manager.isLicenseValid());

    List<LicenseCheckFailure> failures = manager.checkLicense(false, false);
    assertEquals(1, failures.size());
    assertTrue(LicenseCheckFailureFactory.hasHighCheckFailure(failures));
    // The expected text comes from TrueLicense's own exception, built with the product name, so it
    // follows that library's wording.
    String noLicense = new NoLicenseInstalledException("Test Product").getLocalizedMessage();
    assertEquals(noLicense, failures.get(0).getErrorMessage());

    // Text that is not a license key, tried first as a Base64 string and then as a raw file.
    String key = Base64.getEncoder().encodeToString("not a license key".getBytes());
    // Refused (TrueLicense cannot decrypt it; see the report on the exception's type).
    assertThrows(Exception.class, () -> manager.install(key));
    File keyFile = new File(_dir, "product.key");
    Files.writeString(keyFile.toPath(), "not a license key");
    assertThrows(Exception.class, () -> manager.install(keyFile));
    // A refused install leaves no record under the product name.
    assertNull(productLicenses().getProductLicense("Test Product"));
    assertFalse(manager.isLicenseInstalled());
  }

  @Test
  void keyLeftInPreferencesMovesToActiveObjectsWhenReadAndUninstallClearsIt() throws Exception {
    byte[] key = "an older key".getBytes();
    // The preferences node used by the param provider; only the product info provider is needed to
    // reach it.
    Preferences preferences = new PluginLicenseParamProvider(manager.getProductInfoProvider(), null, null).getPreferences();
    // The raw key bytes are stored under the product name, where the manager still looks for them.
    preferences.putByteArray("Test Product", key);

    // A stored key that fails verification still counts as installed, never as valid.
    assertTrue(manager.isLicenseInstalled());
    assertFalse(manager.isLicenseValid());
    ProductLicense stored = productLicenses().getProductLicense("Test Product", "ALK");
    // The ActiveObjects record holds the Base64 of the raw bytes, and the preferences entry is
    // removed once it has been moved.
    assertEquals(Base64.getEncoder().encodeToString(key), stored.getLicenseKey());
    assertNull(preferences.getByteArray("Test Product", null));

    manager.uninstall();
    // The record stays after uninstall; only its key is set to null.
    assertNull(productLicenses().getProductLicense("Test Product").getLicenseKey());
    assertFalse(manager.isLicenseInstalled());
  }
}
