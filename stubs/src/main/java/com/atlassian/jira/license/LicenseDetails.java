// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.license;

import com.atlassian.extras.api.LicenseType;

public interface LicenseDetails {
  LicenseType getLicenseType();

  String getLicenseString();

  LicensedApplications getLicensedApplications();

  boolean isUnlimitedNumberOfUsers();
}
