/*
 * Finds module descriptors that are instances of a given class, either across every plugin known
 * to the Jira plugin accessor or within one plugin. The class-based methods build a predicate and
 * pass it to the predicate-based ones. Those all go through getModuleDescriptors to get a lazy
 * view and then turn it into a list. The accessor comes from the component accessor for the shared
 * instance, or from the caller through the public constructor.
 */
package fr.garbelia.jira.apm.util;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.util.collect.CollectionBuilder;
import com.atlassian.jira.util.collect.CollectionUtil;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.predicate.ModuleDescriptorPredicate;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Collection;

public class PluginHelper {

	/**
	 * Built on the first getInstance call, which looks up the accessor at that time.
	 */
	private static PluginHelper instance = null;
	
	protected PluginAccessor pluginAccessor;

	public static PluginHelper getInstance() {
		if (instance == null) {
			instance = new PluginHelper();
		}
		return instance;
	}

	protected PluginHelper() {
		this.pluginAccessor = ComponentAccessor
				.getComponentOfType(PluginAccessor.class);
		return;
	}

	public PluginHelper(PluginAccessor pluginAccessor) {
      this.pluginAccessor = pluginAccessor;
		  return;
    }
  
	/**
	 * list module descriptors of all plugins
	 * 
	 * @param _clazzT     : class implémentée par les moduleDescriptors
	 * @param _clazzM : classe des modules
	 */
  public <T, M> Collection<ModuleDescriptor<M>> getModuleDescriptorsOfAllPlugins(
			final Class<T> _clazzT, final Class<M> _clazzM) {
		return getModuleDescriptorsOfAllPlugins(getModuleDescriptorPredicate(
				_clazzT, _clazzM));
	}
	
	public <M> Collection<ModuleDescriptor<M>> getModuleDescriptorsOfAllPlugins(
			final ModuleDescriptorPredicate<M> moduleDescriptorPredicate) {
		// toList turns the lazy iterable into a list, walking plugins and descriptors at this
		// point.
		return CollectionUtil.toList(getModuleDescriptors(pluginAccessor.getPlugins(),
				moduleDescriptorPredicate));

	}

	/**
	 * list module descriptors of _plugin implementing _clazz
	 * 
	 * @param _plugin
	 * @param _clazzT
	 *            : class implémentée par les moduleDescriptors
	 * @param _clazzM
	 *            : classe des modules
	 */
	public <T, M> Collection<ModuleDescriptor<M>> getModuleDescriptorsOfPlugin(
			final Plugin _plugin, final Class<T> _clazzT, final Class<M> _clazzM) {
		return getModuleDescriptorsOfPlugin(_plugin,
				getModuleDescriptorPredicate(_clazzT, _clazzM));
	}

	public <M> Collection<ModuleDescriptor<M>> getModuleDescriptorsOfPlugin(
			final Plugin _plugin,
			final ModuleDescriptorPredicate<M> moduleDescriptorPredicate) {
		// The single plugin is wrapped in a one-element list so the same multi-plugin path serves
		// it.
		return CollectionUtil.toList(getModuleDescriptors(CollectionBuilder.list(_plugin),
				moduleDescriptorPredicate));
	}

	public <M> Iterable<ModuleDescriptor<M>> getModuleDescriptors(
			Collection<Plugin> plugins,
			final ModuleDescriptorPredicate<M> predicate) {
		// The cast is unchecked and never fails by itself, since generics are erased; the
		// predicate filter that follows decides what is kept.
		final Function<ModuleDescriptor<?>, ModuleDescriptor<M>> coercer = new Function<ModuleDescriptor<?>, ModuleDescriptor<M>>() {
			@SuppressWarnings("unchecked")
			@Override
			public ModuleDescriptor<M> apply(final ModuleDescriptor<?> input) {
				// unchecked. but if predicate matches, then the coercion will
				// work
				ModuleDescriptor<M> result = (ModuleDescriptor<M>) input;
				return result;
			}
		};

		final Predicate<ModuleDescriptor<M>> adapter = new Predicate<ModuleDescriptor<M>>() {
			@Override
			public boolean apply(final ModuleDescriptor<M> input) {
					return predicate.matches(input);
			}
		};

		// For each plugin, descriptors are cast then filtered; concat joins the per-plugin results
		// in plugin order, and nothing is evaluated until the result is iterated.
		final Function<Plugin, Iterable<ModuleDescriptor<M>>> descriptorExtractor = new Function<Plugin, Iterable<ModuleDescriptor<M>>>() {
			@Override
			public Iterable<ModuleDescriptor<M>> apply(final Plugin plugin) {
				return Iterables.filter(Iterables.transform(plugin.getModuleDescriptors(), coercer),
						adapter);
			}
		};

		return Iterables.concat(Iterables.transform(plugins, descriptorExtractor));
	}

	/**
	 * Matches module descriptors that are instances of _clazzT.
	 * 
	 * @param _clazzT
	 * @param _clazzM
	 */
	private <T, M> ModuleDescriptorPredicate<M> getModuleDescriptorPredicate(
			final Class<T> _clazzT, final Class<M> _clazzM) {
		return new ModuleDescriptorPredicate<M>() {
			@Override
			public boolean matches(
					ModuleDescriptor<? extends M> moduleDescriptor) {
				// Only the descriptor's own class is tested against _clazzT; _clazzM only fixes
				// the generic type of the result.
				return _clazzT.isInstance(moduleDescriptor);
			}
		};
	}

}
