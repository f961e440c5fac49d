// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.license;

import com.atlassian.application.api.ApplicationKey;

import java.util.Set;

public interface LicensedApplications {
  Set<ApplicationKey> getKeys();

  int getUserLimit(ApplicationKey key);
}
