// Stand-in for UPM's licensing API (not UPM): only the members the plug-ins call.
package com.atlassian.upm.api.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** A value that may be absent. */
public final class Option<T> implements Iterable<T> {
  private final T value;

  private Option(T value) {
    this.value = value;
  }

  public static <T> Option<T> some(T value) {
    if (value == null) {
      throw new NullPointerException("some(null)");
    }
    return new Option<>(value);
  }

  public static <T> Option<T> none() {
    return new Option<>(null);
  }

  public static <T> Option<T> none(Class<T> type) {
    return new Option<>(null);
  }

  public static <T> Option<T> option(T value) {
    return new Option<>(value);
  }

  public boolean isDefined() {
    return value != null;
  }

  public T get() {
    if (value == null) {
      throw new NoSuchElementException("none.get()");
    }
    return value;
  }

  public T getOrElse(T other) {
    return value != null ? value : other;
  }

  @Override
  public Iterator<T> iterator() {
    return value == null ? Collections.emptyIterator() : Collections.singleton(value).iterator();
  }

  @Override
  public String toString() {
    return value == null ? "none()" : "some(" + value + ")";
  }
}
