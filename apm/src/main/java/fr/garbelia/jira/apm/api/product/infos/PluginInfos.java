/*
 * Describes one plugin: its key, web resource key, download path, module resource keys and a class
 * name derived from the key.
 */
package fr.garbelia.jira.apm.api.product.infos;

public interface PluginInfos {
	public static final String DOWNLOAD_SERVLET_PATH = "/download/resources/";
	public static final String DEFAULT_WEBWORK_KEY = "Actions";

	public String getPluginKey();

	public String getWebworkKey();

	public String getPluginDownloadPath();

	public String getResourceKey(String _moduleKey);

	public String getBuildUtilsFQCN();
}
