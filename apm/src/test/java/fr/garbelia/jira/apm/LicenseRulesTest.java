/*
 * Tests the checks that getCheckedLicenseContent runs on a license content against the host. The
 * checks cover the Jira license type, expiry, user limits, the server ID, and the maintenance end
 * date against the product build date. Each case starts from content that passes, changes one
 * thing, and expects exactly one failure with a given severity and message start, read through
 * getLicenseCheckFailures. Changing the host's Jira license, its active users or the product's
 * build-date class between checks changes which rule fails.
 */
package fr.garbelia.jira.apm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.schlichtherle.license.LicenseContent;

import fr.garbelia.jira.apm.api.config.LicensesTypes;
import fr.garbelia.jira.apm.api.content.ConsumerTypes;
import fr.garbelia.jira.apm.api.content.ExtraWrapper;
import fr.garbelia.jira.apm.api.failures.LicenseCheckFailure;
import fr.garbelia.jira.apm.api.failures.LicenseCheckFailureFactory;
import fr.garbelia.jira.apm.client.manager.PluginLicensesManagerImpl;
import fr.garbelia.jira.apm.testproduct.BuildUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 3: license content checked against the host through getCheckedLicenseContent. */
class LicenseRulesTest extends HostTestBase {

  /**
   * One day in milliseconds, used to place dates a day before or after a reference date.
   */
  private static final long DAY = 86_400_000L;
  /**
   * The server ID put in the content; it matches this Jira's ID, since a content carrying a
   * different ID draws a mismatch warning.
   */
  private static final String SERVER_ID = "B1C2-D3E4-F5G6-H7I8";

  private PluginLicensesManagerImpl manager;

  @BeforeEach
  void declareProduct() {
    installTestProduct();
    manager = manager();
    host.loggedInUser = "admin";
  }

  /**
   * A content that passes every check: server based, this server, maintained after the build date
   * (that the test product's enabled event lets the manager read from testproduct.BuildUtils).
   */
  private static LicenseContent content(String _type, boolean _evaluation) {
    // The maintenance end date is one day after the build date, so the build check passes; a
    // single server-based consumer sets no user limit.
    Map<String, Object> extra = new HashMap<>();
    extra.put(ExtraWrapper.LICENSE_TYPE, _type);
    extra.put(ExtraWrapper.IS_EVALUATION_LICENSE, _evaluation);
    extra.put(ExtraWrapper.IS_COMMERCIAL_LICENSE, !_evaluation);
    extra.put(ExtraWrapper.SERVER_ID, SERVER_ID);
    extra.put(ExtraWrapper.MAINTENANCE_END_DATE, new Date(BuildUtils.BUILD_DATE.getTime() + DAY));
    LicenseContent content = new LicenseContent();
    content.setExtra(extra);
    content.setConsumerType(ConsumerTypes.SERVER_BASED);
    content.setConsumerAmount(1);
    return content;
  }

  private static LicenseContent commercial() {
    return content(LicensesTypes.LICENSE_COMMERCIAL, false);
  }

  /**
   * Changes and returns the same content, so it can wrap a freshly built one.
   */
  private static LicenseContent userBased(LicenseContent _content, int _users) {
    _content.setConsumerType(ConsumerTypes.USER_BASED);
    _content.setConsumerAmount(_users);
    return _content;
  }

  /**
   * The cast relies on the extra being the HashMap that content() set, so it can be changed in
   * place.
   */
  private static void put(LicenseContent _content, String _extra, Object _value) {
    ((Map<String, Object>) _content.getExtra()).put(_extra, _value);
  }

  private List<LicenseCheckFailure> check(LicenseContent _content) {
    // The checked content must be the very instance passed in; failures are read from the manager
    // afterwards.
    assertTrue(_content == manager.getCheckedLicenseContent(_content));
    return manager.getLicenseCheckFailures();
  }

  private static void assertOnly(boolean _high, String _messageStart, List<LicenseCheckFailure> _failures) {
    // The failure list is included in the assertion message so a wrong count shows what was
    // reported.
    assertEquals(1, _failures.size(), _failures.toString());
    assertEquals(_high, LicenseCheckFailureFactory.hasHighCheckFailure(_failures));
    assertTrue(_failures.get(0).getErrorMessage().startsWith(_messageStart), _failures.get(0).getErrorMessage());
  }

  @Test
  void pluginLicenseTypeNeedsTheMatchingJiraLicenseTypeAndDeveloperWarns() {
    assertTrue(check(commercial()).isEmpty());
    // Each plug-in license type paired with the Jira license type name it needs.
    Map<String, String> jiraTypeOf = Map.of(LicensesTypes.LICENSE_ACADEMIC, "ACADEMIC", LicensesTypes.LICENSE_OPENSOURCE, "OPEN_SOURCE",
        LicensesTypes.LICENSE_STARTER, "STARTER", LicensesTypes.LICENSE_DEVELOPER, "DEVELOPER");
    for (Map.Entry<String, String> type : jiraTypeOf.entrySet()) {
      // A commercial Jira license never matches these plug-in types, so the mismatch rule fires.
      host.data.license.licenseType = "COMMERCIAL";
      LicenseContent expired = content(type.getKey(), false);
      expired.setNotAfter(new Date(System.currentTimeMillis() - DAY));
      // A mismatch is the only failure: the later checks (here expiry) are not reached.
      assertOnly(true, "A " + type.getKey() + " license requires a matching Jira license, but the Jira license type is COMMERCIAL.", check(expired));

      // With the matching Jira type, only a developer license still reports a failure, and only a
      // low one.
      host.data.license.licenseType = type.getValue();
      List<LicenseCheckFailure> failures = check(content(type.getKey(), false));
      if (type.getKey().equals(LicensesTypes.LICENSE_DEVELOPER)) {
        assertOnly(false, "This is a developer license: it must not be used in production.", failures);
      } else {
        assertTrue(failures.isEmpty(), type.getKey() + failures);
      }
    }
  }

  @Test
  void expiryAndUserLimitsAgainstJiraAndTheActiveUsers() {
    // An evaluation license is still checked for expiry.
    LicenseContent expired = content(LicensesTypes.LICENSE_COMMERCIAL, true);
    expired.setNotAfter(new Date(System.currentTimeMillis() - DAY));
    List<LicenseCheckFailure> failures = check(expired);
    assertOnly(true, "The license has expired.", failures);
    // The failure is dated at the content's notAfter date.
    assertEquals(expired.getNotAfter(), failures.get(0).getOccuringDate());

    // Jira (10 users) may not allow more users than the license; the 2 active users may not exceed it.
    assertOnly(true, "Jira allows 10 users, but the license allows only 5 users.", check(userBased(commercial(), 5)));
    assertTrue(check(userBased(commercial(), 10)).isEmpty());
    // With Jira's maximum at -1 the Jira comparison stops failing, and the two active users are
    // compared instead: a limit of 1 fails, a limit of 2 passes.
    host.data.license.maximumNumberOfUsers = -1;
    assertOnly(true, "2 active users exceed the license limit of 1 users.", check(userBased(commercial(), 1)));
    assertTrue(check(userBased(commercial(), 2)).isEmpty());
    // Restored so later checks compare against 10 Jira users again.
    host.data.license.maximumNumberOfUsers = 10;
    assertTrue(check(commercial()).isEmpty(), "a server-based license has no user limit");
  }

  @Test
  void serverIdWhenSeveralUsersAreActiveAndMaintenanceAgainstTheBuildDate() {
    LicenseContent otherServer = commercial();
    put(otherServer, ExtraWrapper.SERVER_ID, "OTHER");
    // A server-ID mismatch is reported only as a low failure.
    assertOnly(false, "The license was issued for the server ID OTHER, but the server ID of this Jira is " + SERVER_ID + ".", check(otherServer));
    // With fred inactive only one user is active, and the mismatch is no longer reported.
    host.data.user("fred").active = false;
    assertTrue(check(otherServer).isEmpty());

    LicenseContent tooOld = commercial();
    // Maintenance ending a day before the build date makes the license too old for this build.
    put(tooOld, ExtraWrapper.MAINTENANCE_END_DATE, new Date(BuildUtils.BUILD_DATE.getTime() - DAY));
    assertOnly(true, "The license of Test Product is too old for this build", check(tooOld));
    put(tooOld, ExtraWrapper.IS_COMMERCIAL_LICENSE, false);
    assertTrue(check(tooOld).isEmpty(), "only a commercial license is checked against the build");

    // A class name that does not exist leaves the build date unreadable, which is a high failure
    // even for passing content.
    manager.setPluginBuildDateFQCN(BuildUtils.class.getPackageName() + ".NoBuildUtils");
    assertOnly(true, "The build date of Test Product cannot be read from " + BuildUtils.class.getPackageName() + ".NoBuildUtils.", check(commercial()));

    // An evaluation license skips usage, server id and build checks.
    host.data.user("fred").active = true;
    // Two active users against a limit of 1, plus another server ID, would fail a commercial
    // license.
    LicenseContent evaluation = userBased(content(LicensesTypes.LICENSE_COMMERCIAL, true), 1);
    put(evaluation, ExtraWrapper.SERVER_ID, "OTHER");
    assertTrue(check(evaluation).isEmpty());
  }
}
