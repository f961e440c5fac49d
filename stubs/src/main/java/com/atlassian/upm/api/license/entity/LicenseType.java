// Stand-in for UPM's licensing API (not UPM): only the members the plug-ins call.
package com.atlassian.upm.api.license.entity;

public enum LicenseType {
  ACADEMIC, COMMERCIAL, COMMUNITY, DEMONSTRATION, DEVELOPER, HOSTED, NON_PROFIT, OPEN_SOURCE, PERSONAL, STARTER
}
