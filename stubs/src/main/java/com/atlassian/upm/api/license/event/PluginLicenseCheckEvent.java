// Stand-in for UPM's licensing API (not UPM): only the members the plug-ins call.
package com.atlassian.upm.api.license.event;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/** UPM checked a plug-in's license. */
public class PluginLicenseCheckEvent {
  private final String pluginKey;
  private final Option<PluginLicense> license;

  public PluginLicenseCheckEvent(String pluginKey, Option<PluginLicense> license) {
    this.pluginKey = pluginKey;
    this.license = license;
  }

  public String getPluginKey() {
    return pluginKey;
  }

  public Option<PluginLicense> getLicense() {
    return license;
  }
}
