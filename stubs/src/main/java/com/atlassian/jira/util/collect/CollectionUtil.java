// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.util.collect;

import java.util.ArrayList;
import java.util.List;

public final class CollectionUtil {
  private CollectionUtil() {
  }

  public static <T> List<T> toList(Iterable<? extends T> iterable) {
    List<T> list = new ArrayList<>();
    iterable.forEach(list::add);
    return list;
  }
}
