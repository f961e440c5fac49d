package com.garbelia.commons.component;

import com.atlassian.jira.component.pico.ComponentManager;

import java.util.Collection;

/**
 * Loads components through the ComponentManager.
 *
 */
public class ComponentManagerProxy {
	/**
	 * Calls the ComponentManager.loadComponent() method to load a component.
	 * 
	 * @param componentClass the class of the component
	 * @param dependencies the list of required dependencies
	 * @return the component
	 */
	@SuppressWarnings("unchecked")
	public static <T> T loadComponent(Class<T> componentClass, Collection<Object> dependencies) {
		// The cast is unchecked; the caller gets whatever instance the component manager returns
		// for the class.
		return (T) ComponentManager.getInstance().loadComponent(componentClass, dependencies);
	}
}
