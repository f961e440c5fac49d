/*
 * Base for a product's registry of plugin descriptions keyed by plugin key, kept in insertion
 * order by a LinkedMap. Subclasses fill it in init, which the constructor calls, so init runs
 * before any subclass field initialisers. Given a set of keys, getPluginInfos returns the known
 * ones in the order of those keys and skips unknown ones.
 */
package fr.garbelia.jira.apm.api.product.infos;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;

public abstract class AbstractProductInfos {

	private Map<String, PluginInfos> pluginInfos = new LinkedMap();

	public AbstractProductInfos() {
		this.init();
	}

	protected abstract void init();

	public Map<String, PluginInfos> getPluginInfos() {
		return this.pluginInfos;
	}

	public Map<String, PluginInfos> addProductModules(PluginInfos _info) {
		getPluginInfos().put(_info.getPluginKey(), _info);
		return this.pluginInfos;
	}

	public Map<String, PluginInfos> getPluginInfos(Collection<String> _pluginKeys) {

		Map<String, PluginInfos> pluginInfos = new LinkedMap();
		for (Iterator<String> iterator = _pluginKeys.iterator(); iterator
				.hasNext();) {
			String pluginKey = iterator.next();
			PluginInfos pluginInfo = getPluginInfos().get(pluginKey);
			if (pluginInfo != null) {
				pluginInfos.put(pluginKey, pluginInfo);
			}
		}
		return pluginInfos;
	}
}
