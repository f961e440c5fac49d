// Stand-in for UPM's licensing API (not UPM): only the members the plug-ins call.
package com.atlassian.upm.api.license;

public interface PluginLicenseEventRegistry {
  void register(Object listener);

  void unregister(Object listener);
}
