// Stand-in for UPM's licensing API (not UPM): only the members the plug-ins call.
package com.atlassian.upm.api.license.event;

import com.atlassian.upm.api.license.entity.PluginLicense;

/** A plug-in's license was added or changed. */
public class PluginLicenseChangeEvent {
  private final PluginLicense license;

  public PluginLicenseChangeEvent(PluginLicense license) {
    this.license = license;
  }

  public PluginLicense getLicense() {
    return license;
  }

  public String getPluginKey() {
    return license.getPluginKey();
  }
}
