// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.license;

import com.atlassian.application.api.ApplicationKey;

import io.atlassian.fugue.Option;

public interface JiraLicenseManager {
  Option<LicenseDetails> getLicense(ApplicationKey key);
}
