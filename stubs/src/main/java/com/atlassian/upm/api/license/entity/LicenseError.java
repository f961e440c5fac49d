// Stand-in for UPM's licensing API (not UPM): only the members the plug-ins call.
package com.atlassian.upm.api.license.entity;

public enum LicenseError {
  EXPIRED, TYPE_MISMATCH, USER_MISMATCH, EDITION_MISMATCH, ROLE_EXCEEDED, VERSION_MISMATCH
}
