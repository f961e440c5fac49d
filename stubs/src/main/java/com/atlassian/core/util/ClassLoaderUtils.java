// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.core.util;

public final class ClassLoaderUtils {
  private ClassLoaderUtils() {
  }

  /** Loads the class with the given loader, else with this one. */
  @SuppressWarnings("unchecked")
  public static <T> Class<T> loadClass(String className, ClassLoader loader) throws ClassNotFoundException {
    if (loader != null) {
      try {
        return (Class<T>) Class.forName(className, true, loader);
      } catch (ClassNotFoundException e) {
        // falls back to this class's loader
      }
    }
    return (Class<T>) Class.forName(className);
  }

  public static <T> Class<T> loadClass(String className, Class<?> callingClass) throws ClassNotFoundException {
    return loadClass(className, callingClass.getClassLoader());
  }
}
