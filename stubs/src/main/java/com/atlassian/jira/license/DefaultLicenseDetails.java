// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.license;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.extras.api.LicenseType;

import java.util.Map;
import java.util.Set;

/** Jira's license details, as the host's data gives them. */
public class DefaultLicenseDetails implements LicenseDetails {
  private final LicenseType licenseType;
  private final String licenseString;
  private final Map<ApplicationKey, Integer> userLimits;

  public DefaultLicenseDetails(LicenseType licenseType, String licenseString, Map<ApplicationKey, Integer> userLimits) {
    this.licenseType = licenseType;
    this.licenseString = licenseString;
    this.userLimits = userLimits;
  }

  @Override
  public LicenseType getLicenseType() {
    return licenseType;
  }

  @Override
  public String getLicenseString() {
    return licenseString;
  }

  @Override
  public LicensedApplications getLicensedApplications() {
    return new LicensedApplications() {
      @Override
      public Set<ApplicationKey> getKeys() {
        return userLimits.keySet();
      }

      @Override
      public int getUserLimit(ApplicationKey key) {
        return userLimits.getOrDefault(key, 0);
      }
    };
  }

  /** A negative user limit means unlimited. */
  @Override
  public boolean isUnlimitedNumberOfUsers() {
    return userLimits.values().stream().anyMatch(limit -> limit < 0);
  }
}
