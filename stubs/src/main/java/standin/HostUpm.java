// Stand-in for UPM (not UPM): a plug-in's license manager. No license is installed (unpaid); only a
// test's own call may set one, which UPM then announces as a license change.
package standin;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;
import com.atlassian.upm.api.license.event.PluginLicenseUpdatedEvent;
import com.atlassian.upm.api.util.Option;

public class HostUpm implements PluginLicenseManager {

  private final Host host;
  private final String pluginKey;
  private PluginLicense license;

  HostUpm(Host _host, String _pluginKey) {
    host = _host;
    pluginKey = _pluginKey;
  }

  @Override
  public Option<PluginLicense> getLicense() {
    return Option.option(license);
  }

  @Override
  public String getPluginKey() {
    return pluginKey;
  }

  /** For a test: installs (or, with null, removes) the plug-in's UPM license. */
  public void setLicense(PluginLicense _license) {
    license = _license;
    host.events.publish(_license == null ? new PluginLicenseRemovedEvent(pluginKey) : new PluginLicenseUpdatedEvent(_license));
  }
}
