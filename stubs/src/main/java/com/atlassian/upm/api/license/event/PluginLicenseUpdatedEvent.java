// Stand-in for UPM's licensing API (not UPM): only the members the plug-ins call.
package com.atlassian.upm.api.license.event;

import com.atlassian.upm.api.license.entity.PluginLicense;

public class PluginLicenseUpdatedEvent extends PluginLicenseChangeEvent {
  public PluginLicenseUpdatedEvent(PluginLicense license) {
    super(license);
  }
}
