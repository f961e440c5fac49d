/*
 * Runs the license admin page's web actions and the REST registration call on a host booted by
 * HostTestBase with the license client installed. Before each test, it loads the product-license
 * module into the client plug-in and logs in as admin. The page helper appends a command such as
 * "!RegisterLicense" to the action name, so every page call goes through the same action. The
 * tests cover the listing and its admin-only access, managers declared in two modules,
 * registration with a missing or unverifiable key, unregistration and editing, each REST refusal,
 * and how disabling, enabling and uninstalling the test product add or drop its manager.
 */
package fr.garbelia.jira.apm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HostWeb;

/** The admin page, its REST call and the plug-in events, as the example runs them. */
class AdminPageTest extends HostTestBase {

  /**
   * Action name of the admin page; commands are appended after a "!".
   */
  private static final String PAGE = "ALKManagePluginsLicenses";

  @BeforeEach
  void declareProduct() {
    // The module adds the product listed as "Client Product" under the client's own key, which the
    // tests then register and unregister.
    host.plugins.get("fr.garbelia.jira.apm").loadModule(AdminPageTest.class.getResource("/product-license.xml"));
    host.loggedInUser = "admin";
  }

  /**
   * An empty command runs the page itself; files map parameter names to uploaded files.
   */
  private HostWeb.ActionResult page(String _command, Map<String, String> _parameters, Map<String, File> _files) throws Exception {
    return host.web.runAction(PAGE + _command, _parameters, _files);
  }

  @Test
  void pageListsTheDeclaredProductWithoutLicenseForAdministratorsOnly() throws Exception {
    HostWeb.ActionResult result = page("", Collections.emptyMap(), Collections.emptyMap());
    assertEquals("success", result.result);
    assertTrue(result.html.contains("<td>Client Product</td><td>fr.garbelia.jira.apm</td>"), result.html);
    assertTrue(result.html.contains("licenseMissing"));
    assertTrue(result.html.contains("fr.garbelia.jira.apm has no license."));

    // A user who is not an administrator gets the result "none" and a redirect to login, with the
    // page as destination.
    host.loggedInUser = "fred";
    result = page("", Collections.emptyMap(), Collections.emptyMap());
    assertEquals("none", result.result);
    assertEquals("/login.jsp?os_destination=/secure/ALKManagePluginsLicenses.jspa", result.redirect);
  }

  @Test
  void managersThatNameEachOtherAreShownAndDetailed() throws Exception {
    // Each module declares one manager; both get a heading on the page, and p.one, with no
    // license, is not valid when checked without verbose output.
    host.plugins.get("fr.garbelia.jira.apm").loadModule(AdminPageTest.class.getResource("/related-one.xml"));
    host.plugins.get("fr.garbelia.jira.apm").loadModule(AdminPageTest.class.getResource("/related-two.xml"));
    HostWeb.ActionResult result = page("", Collections.emptyMap(), Collections.emptyMap());
    assertTrue(result.html.contains("<h3>Product One (p.one)</h3>") && result.html.contains("<h3>Product Two (p.two)</h3>"), result.html);
    assertFalse(directory().getLicenseDetails("p.one").isLicenseValid(false));
  }

  @Test
  void registeringWithoutFileOrWithAnUnverifiedKeyShowsTheError(@TempDir File _dir) throws Exception {
    Map<String, String> manager = Map.of("licenseManagerKey", "fr.garbelia.jira.apm");
    // Map.of rejects null values, so singletonMap is used to send the file parameter with no file,
    // which gives the missing-file error.
    HostWeb.ActionResult result = page("!RegisterLicense", manager, Collections.singletonMap("licenseKeyFile", null));
    assertEquals("error", result.result);
    assertEquals("[License Manager Key File is missing]", result.action.getErrorMessages().toString());

    File key = new File(_dir, "product.key");
    // A file of plain text is not a license key: the error is stored under the manager key, listed
    // among the messages, shown on the page, and no license gets installed.
    Files.writeString(key.toPath(), "not a license key");
    result = page("!RegisterLicense", manager, Map.of("licenseKeyFile", key));
    assertEquals("error", result.result);
    String message = (String) result.action.getErrors().get("fr.garbelia.jira.apm");
    assertTrue(result.action.getErrorMessages().contains(message));
    assertTrue(result.html.contains(message) && result.html.contains("fr.garbelia.jira.apm has no license."));
    assertFalse(directory().getLicenseManager("fr.garbelia.jira.apm").isLicenseInstalled());
  }

  @Test
  void unregisteringRedirectsWithATokenAndEditingMarksTheManager() throws Exception {
    Map<String, String> manager = Map.of("licenseManagerKey", "fr.garbelia.jira.apm");
    HostWeb.ActionResult result = page("!UnregisterLicense", manager, Collections.emptyMap());
    // Unregistering answers with a redirect back to the page that carries an atl_token of word
    // characters and selects the manager's product.
    assertTrue(result.redirect.matches("ALKManagePluginsLicenses.jspa\\?atl_token=\\w+&selectedProductKey=fr.garbelia.jira.apm"), result.redirect);

    // The edit command renders the page with the manager's heading marked "- edited".
    result = page("!EditLicenseManager", manager, Collections.emptyMap());
    assertEquals("success", result.result);
    assertTrue(result.html.contains("Client Product (fr.garbelia.jira.apm) - edited"));
  }

  @Test
  void restRegistrationAnswersEachRefusal() throws Exception {
    String path = "/apm/1.0/licenses/register";
    // With no user logged in the answer is 401; a logged-in non-administrator also gets 401, with
    // a message naming the user.
    host.loggedInUser = null;
    assertEquals(401, host.web.rest("POST", path, "{\"licenseManagerKey\":\"fr.garbelia.jira.apm\",\"licenseKey\":\"x\"}").status);
    host.loggedInUser = "fred";
    HostWeb.RestResult answer = host.web.rest("POST", path, "{\"licenseManagerKey\":\"fr.garbelia.jira.apm\",\"licenseKey\":\"x\"}");
    assertEquals(401, answer.status);
    assertTrue(answer.json.contains("The user Fred (fred) is not a Jira administrator."), answer.json);

    host.loggedInUser = "admin";
    // An unknown manager key gives 400, and the answer carries a no-cache header.
    answer = host.web.rest("POST", path, "{\"licenseManagerKey\":\"unknown\",\"licenseKey\":\"x\"}");
    assertEquals(400, answer.status);
    assertTrue(answer.json.contains("unknown is not a known license manager key."));
    assertTrue(answer.cacheControl.contains("no-cache"));
    // An empty licenseKey is treated as unregistering, yet the status is still 400 and the text
    // reports the unregistration.
    answer = host.web.rest("POST", path, "{\"licenseManagerKey\":\"fr.garbelia.jira.apm\",\"licenseKey\":\"\"}");
    assertEquals(400, answer.status);
    assertTrue(answer.json.contains("the license of fr.garbelia.jira.apm has been unregistered"), answer.json);
    // A key that does not verify as a license gives 400 and leaves nothing installed.
    answer = host.web.rest("POST", path, "{\"licenseManagerKey\":\"fr.garbelia.jira.apm\",\"licenseKey\":\"bm90IGEga2V5\"}");
    assertEquals(400, answer.status);
    assertFalse(directory().getLicenseManager("fr.garbelia.jira.apm").isLicenseInstalled());
  }

  @Test
  void disablingRemovesTheManagerAndEnablingBringsItBack() throws Exception {
    // The test product declares its own manager; disabling drops it from the directory and the
    // page, enabling restores it, and uninstalling drops it again.
    installTestProduct();
    host.disable("test.product");
    assertNull(directory().getLicenseManager("test.product"));
    assertFalse(page("", Collections.emptyMap(), Collections.emptyMap()).html.contains("Test Product (test.product)"));

    host.enable("test.product");
    assertTrue(page("", Collections.emptyMap(), Collections.emptyMap()).html.contains("Test Product (test.product)"));
    host.uninstall("test.product");
    assertNull(directory().getLicenseManager("test.product"));
  }
}
