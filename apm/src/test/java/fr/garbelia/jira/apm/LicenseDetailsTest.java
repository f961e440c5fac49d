/*
 * Tests the license details the directory builds for the test product as its UPM license goes from
 * none, to present but not valid, to valid. Before each test the product is installed and the
 * logged-in user is set to fred. After each change to the UPM license or to the checker, the test
 * reads the details again and asserts status, messages, expiry date, vendor URLs and the
 * expiring-soon flag.
 */
package fr.garbelia.jira.apm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.garbelia.jira.apm.api.checker.LicenseCheckerProxy;
import fr.garbelia.jira.apm.client.license.LicenseDetails;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.HostUpm;

/** Job 5: the license details of a manager, in the logged-in user's language. */
class LicenseDetailsTest extends HostTestBase {

  private HostUpm upm;

  @BeforeEach
  void declareProduct() {
    installTestProduct();
    upm = host.upm("test.product");
    host.loggedInUser = "fred";
  }

  private LicenseDetails details() {
    // Called again after every change, so each block of assertions reads details built from the
    // current license and checker.
    return directory().getLicenseDetails("test.product");
  }

  private static void assertStatus(String _status, LicenseDetails _details) {
    assertEquals(_status, _details.getStatus());
    assertEquals(_status, _details.getLicenseStatusClass());
  }

  @Test
  void missingThenInErrorThenActiveWithTheProductUrls() throws Exception {
    LicenseDetails details = details();
    assertStatus("licenseMissing", details);
    // With no license the message goes to the warning collection, not the error collection, so
    // hasError stays false.
    assertEquals(List.of("test.product has no license."), List.copyOf(details.getWarningCollection().getErrorMessages()));
    assertFalse(details.hasError());
    assertNull(details.getExpiryDate());
    assertFalse(details.isLicenseExpiringSoon());
    assertEquals("https://support.example.com", details.getSupportUrl());
    assertEquals("https://buy.example.com", details.getPurchaseUrl());
    assertEquals("Test vendor", details.getVendorName());

    // Five days ahead is inside the window of an evaluation license, so isLicenseExpiringSoon is
    // true below.
    DateTime expiry = new DateTime().plusDays(5);
    upm.setLicense(upmLicense("evaluation", true, expiry));
    // The checker is kept in a local so its valid field can be flipped later without registering
    // it again.
    UpmChecker checker = new UpmChecker(upm, true, false);
    directory().register(new LicenseCheckerProxy(checker));
    details = details();
    assertStatus("licenseInError", details);
    // Unlike the missing license, a license that is not valid is reported through the error
    // collection.
    assertEquals(List.of("test.product has no valid license."), List.copyOf(details.getErrorCollection().getErrorMessages()));
    assertTrue(details.isEvaluation());
    assertEquals(expiry.toDate(), details.getExpiryDate());
    assertTrue(details.isLicenseExpiringSoon());
    assertEquals("evaluation", details.getLicenseKey());

    checker.valid = true;
    details = details();
    assertStatus("licenseActive", details);
    assertEquals(List.of("test.product is licensed through the Universal Plugin Manager."),
        List.copyOf(details.getWarningCollection().getErrorMessages()));
    assertFalse(details.hasError());
  }

  @Test
  void expiringSoonIsTenDaysForAnEvaluationAndFortyFiveOtherwise() throws Exception {
    // One checker serves all three cases; each setLicense is picked up by the next details() call.
    directory().register(new LicenseCheckerProxy(new UpmChecker(upm, true, true)));
    // Twenty days: an evaluation (10-day window) is not expiring soon, a paid license (45-day
    // window) is; at fifty days the paid one is not.
    upm.setLicense(upmLicense("evaluation", true, new DateTime().plusDays(20)));
    assertFalse(details().isLicenseExpiringSoon());
    upm.setLicense(upmLicense("paid", false, new DateTime().plusDays(20)));
    assertTrue(details().isLicenseExpiringSoon());
    upm.setLicense(upmLicense("paid", false, new DateTime().plusDays(50)));
    assertFalse(details().isLicenseExpiringSoon());
  }
}
