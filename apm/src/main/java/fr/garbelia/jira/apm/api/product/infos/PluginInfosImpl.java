/*
 * Default plugin description: holds a key and a web resource key that starts as Actions. For key
 * p, the download path is /download/resources/p:Actions and module m gets resource key p:m.
 */
package fr.garbelia.jira.apm.api.product.infos;

public class PluginInfosImpl  implements PluginInfos {
	
	private String pluginKey = null;
	private String webworkKey = DEFAULT_WEBWORK_KEY;

	public PluginInfosImpl(String _pluginKey) {
		this.pluginKey = _pluginKey;
	}
	
	public String getPluginKey() {
		return this.pluginKey;
	}

	public String getWebworkKey() {
		return this.webworkKey;
	}

	public String getPluginDownloadPath() {
		return DOWNLOAD_SERVLET_PATH + getPluginKey() + ":" + getWebworkKey();
	}

	public String getResourceKey(String _moduleKey) {
		return getPluginKey() + ":" + _moduleKey;
	}

	protected PluginInfosImpl setWebworkKey(String _webworkKey) {
		this.webworkKey = _webworkKey;
		return this;
	}

	protected PluginInfosImpl setPluginKey(String _pluginKey) {
		this.pluginKey = _pluginKey;
		return this;
	}

	/**
	 * For key a.jira.plugin.x this gives a.com.x.BuildUtils. replaceAll treats its pattern as a
	 * regex, so the dots in it match any character.
	 */
	public String getBuildUtilsFQCN() {
		return getPluginKey().replaceAll("jira.plugin", "com")
				+ ".BuildUtils";
	}
}
