/*
 * Static shortcuts over the singleton Spring component manager: one loads a component of a class
 * using a collection of hints, and the other reports whether the container has finished starting.
 */
package fr.garbelia.jira.apm.util.component;

import com.atlassian.jira.component.ComponentContainerState;
import com.atlassian.jira.component.spring.ComponentManager;

import java.util.Collection;

public class ComponentManagerProxy {
	
	public static <T> T loadComponent(Class<T> _loadClass, Collection<Object> _hints) {
		return ComponentManager.getInstance().loadComponent(_loadClass, _hints);
	}
	
	public static boolean isStarted() {
		ComponentContainerState state = ComponentManager.getInstance().getState();
        // True only when all four state flags hold (components registered, container initialised,
        // plugin system started, container started); any single false flag gives false.
        return state.isComponentsRegistered() && state.isContainerInitialised() && state.isPluginSystemStarted() && state.isStarted();
	}
	
}
