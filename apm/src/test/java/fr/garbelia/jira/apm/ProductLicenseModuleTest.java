/*
 * Installing the test product registers a PluginLicensesManagerImpl under the product key,
 * reachable from both test.plugin and test.product. Disabling the product removes the manager and
 * both plug-in mappings.
 */
package fr.garbelia.jira.apm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.garbelia.jira.apm.api.manager.PluginLicensesManager;
import fr.garbelia.jira.apm.client.manager.PluginLicensesManagerImpl;

import java.util.List;

import org.junit.jupiter.api.Test;

class ProductLicenseModuleTest extends HostTestBase {

  @Test
  void declaredProductGetsAManagerUnderItsKeyAndEachManagedPlugin() {
    installTestProduct();

    PluginLicensesManager manager = directory().getLicenseManager("test.product");
    assertTrue(manager instanceof PluginLicensesManagerImpl);
    assertEquals("Test Product", manager.getProductName());
    assertEquals(List.of(manager), directory().getLicenseManagerForPlugin("test.plugin"));
    assertEquals(List.of(manager), directory().getLicenseManagerForPlugin("test.product"));

    host.disable("test.product");
    // After disabling, lookup by key returns null and lookup by plug-in returns an empty list, not
    // the old manager.
    assertNull(directory().getLicenseManager("test.product"));
    assertTrue(directory().getLicenseManagerForPlugin("test.plugin").isEmpty());
  }
}
