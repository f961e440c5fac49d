// Stand-in for the Atlassian plug-in system's API (not the real one): only the members the plug-ins call.
package com.atlassian.plugin;

public class PluginInformation {
  private String vendorName;
  private String version;

  public String getVendorName() {
    return vendorName;
  }

  public void setVendorName(String vendorName) {
    this.vendorName = vendorName;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }
}
