// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.core.ofbiz;

import org.ofbiz.core.entity.GenericDelegator;

import standin.Host;

public final class CoreFactory {
  private CoreFactory() {
  }

  public static GenericDelegator getGenericDelegator() {
    return Host.get().component(GenericDelegator.class);
  }
}
