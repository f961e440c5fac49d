// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.component.pico;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import standin.Host;

/** Jira's component container: builds classes with their constructor's arguments. */
public final class ComponentManager {
  private static final ComponentManager INSTANCE = new ComponentManager();

  private ComponentManager() {
  }

  public static ComponentManager getInstance() {
    return INSTANCE;
  }

  /**
   * Builds the class with its widest constructor whose arguments are all found, first among the
   * given dependencies, then among the host's components.
   */
  public <T> T loadComponent(Class<T> componentClass, Collection<Object> dependencies) {
    Constructor<?>[] constructors = componentClass.getConstructors();
    Arrays.sort(constructors, Comparator.comparingInt((Constructor<?> c) -> -c.getParameterCount()));
    for (Constructor<?> constructor : constructors) {
      Class<?>[] types = constructor.getParameterTypes();
      Object[] arguments = new Object[types.length];
      boolean found = true;
      for (int i = 0; i < types.length && found; i++) {
        Class<?> type = types[i];
        arguments[i] = dependencies.stream().filter(type::isInstance).findFirst().orElseGet(() -> Host.get().component(type));
        found = arguments[i] != null;
      }
      if (found) {
        try {
          return componentClass.cast(constructor.newInstance(arguments));
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot build " + componentClass.getName(), e);
        }
      }
    }
    throw new IllegalStateException("No constructor of " + componentClass.getName() + " can be satisfied");
  }
}
