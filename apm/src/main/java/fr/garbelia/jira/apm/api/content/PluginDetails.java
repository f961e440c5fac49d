/*
 * Records whether the plugin with a given key, looked up through the PluginAccessor, is installed
 * and enabled. The flags are captured at construction and on each refresh, while getName reads
 * from the accessor each time.
 */
package fr.garbelia.jira.apm.api.content;

import com.atlassian.plugin.PluginAccessor;

public class PluginDetails {
	
	protected PluginAccessor pluginAccessor;

	private String pluginKey;

	private boolean isPresent;

	private boolean isEnabled;
	
	public PluginDetails(PluginAccessor _pluginAccessor,String _pluginKey) {
		pluginAccessor = _pluginAccessor;
		pluginKey = _pluginKey;
		refresh();
	}

	/**
	 * Enablement is checked only when the plugin is present, so a missing plugin is never reported
	 * as enabled.
	 */
	public void refresh() {
		isPresent = pluginAccessor.getPlugin(pluginKey) != null;
		isEnabled = isPresent && pluginAccessor.isPluginEnabled(pluginKey);
	}

	public String getName() {
		return isPresent ? pluginAccessor.getPlugin(pluginKey).getName() : "Plugin [" + pluginKey + "] is missing.";
	}

	public String getStatus() {
		String status = null;
		if(isPresent) {
			if(isEnabled) {
				status = "enabledInstalledPlugin";
			} else {
				status = "disabledPlugin";
			}
		} else {
			status = "missingPlugin";
		}
		return status;
	}

	public String getPluginKey() {
		return pluginKey;
	}

	/**
	 * Changing the key does not refresh the flags; call refresh afterwards, or they still describe
	 * the old key.
	 */
	public void setPluginKey(String pluginKey) {
		this.pluginKey = pluginKey;
	}

	public boolean isPresent() {
		return isPresent;
	}

	public boolean isEnabled() {
		return isEnabled;
	}


}
