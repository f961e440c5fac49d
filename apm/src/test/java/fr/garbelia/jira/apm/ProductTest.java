/*
 * Tests the product component taken from the test plug-in's context, whose license state is read
 * through the directory for the plug-in of its class. With no license, every state is false, and
 * checkLicense writes a not-valid message that getLicenseHtmlMessage also wraps in an AUI error
 * block. Once a UPM evaluation license and its checker are registered, every state is true and the
 * HTML message is empty. The second test checks that a disabled or an uninstalled event removes
 * the manager.
 */
package fr.garbelia.jira.apm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.plugin.event.events.PluginDisabledEvent;
import com.atlassian.plugin.event.events.PluginUninstalledEvent;

import fr.garbelia.jira.apm.api.checker.LicenseCheckerProxy;
import fr.garbelia.jira.apm.testproduct.TestProduct;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.HostPlugin;

/** Job 6: the product component of a licensed plug-in. */
class ProductTest extends HostTestBase {

  private TestProduct product;

  @BeforeEach
  void declareProduct() {
    installTestProduct();
    // The component is taken from the plug-in's own context, so it is the instance wired to the
    // host's event publisher.
    product = host.plugins.get("test.product").getContext().getBean(TestProduct.class);
    host.loggedInUser = "admin";
  }

  @Test
  void stateThroughTheDirectoryByThePluginOfItsClass() throws Exception {
    assertEquals("test.product", product.getPluginKey());
    assertFalse(product.isLicenseValid());
    assertFalse(product.isLicenseInstalled());
    assertFalse(product.isLicenseSetup());
    assertFalse(product.isEvaluationLicense());
    ErrorCollection errors = new SimpleErrorCollection();
    product.checkLicense(errors);
    List<String> notValid = List.of("The license of test.product is not valid.");
    assertEquals(notValid, List.copyOf(errors.getErrorMessages()));
    // The i18n key passed in is rendered as its text, here Save, after the not-valid message.
    assertEquals("<br /><div class='aui-message error'>" + notValid.get(0) + "<br />Save</div>",
        product.getLicenseHtmlMessage("common.words.save"));

    host.upm("test.product").setLicense(upmLicense("evaluation", true, null));
    directory().register(new LicenseCheckerProxy(new UpmChecker(host.upm("test.product"), true, true)));
    assertTrue(product.isLicenseValid());
    assertTrue(product.isLicenseInstalled());
    assertTrue(product.isLicenseSetup());
    assertTrue(product.isEvaluationLicense());
    errors = new SimpleErrorCollection();
    product.checkLicense(errors);
    assertFalse(errors.hasAnyErrors());
    // A valid license gives an empty string, not an empty block.
    assertEquals("", product.getLicenseHtmlMessage("common.words.save"));
  }

  @Test
  void disabledOrUninstalledRemovesTheManager() {
    // (What its enabled event gives the manager, <package>.BuildUtils, is what LicenseRulesTest's
    // build-date rule reads.)
    HostPlugin plugin = host.plugins.get("test.product");
    // Publishing the disabled event alone removes the manager.
    host.events.publish(new PluginDisabledEvent(plugin));
    assertNull(directory().getLicenseManager("test.product"));
    // The plug-in is disabled and enabled again before the uninstalled event, so the final check
    // reflects that event.
    host.disable("test.product");
    host.enable("test.product");
    host.events.publish(new PluginUninstalledEvent(plugin));
    assertNull(directory().getLicenseManager("test.product"));
  }
}
