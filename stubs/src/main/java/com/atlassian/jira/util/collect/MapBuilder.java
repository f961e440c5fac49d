// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.util.collect;

import java.util.Collections;
import java.util.Map;

public final class MapBuilder {
  private MapBuilder() {
  }

  public static <K, V> Map<K, V> singletonMap(K key, V value) {
    return Collections.singletonMap(key, value);
  }
}
