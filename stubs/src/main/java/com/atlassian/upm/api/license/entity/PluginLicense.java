// Stand-in for UPM's licensing API (not UPM): only the members the plug-ins call.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;

public interface PluginLicense {
  String getPluginKey();

  String getPluginName();

  String getDescription();

  String getRawLicense();

  boolean isValid();

  boolean isEvaluation();

  Option<LicenseError> getError();

  LicenseType getLicenseType();

  Organization getOrganization();

  Iterable<Contact> getContacts();

  Option<Partner> getPartner();

  DateTime getCreationDate();

  DateTime getPurchaseDate();

  Option<DateTime> getExpiryDate();

  Option<DateTime> getMaintenanceExpiryDate();
}
