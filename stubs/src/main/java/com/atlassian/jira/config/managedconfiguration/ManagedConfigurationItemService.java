// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.config.managedconfiguration;

/** Jira's service for managed (locked) configuration items; the plug-ins only pass it on. */
public interface ManagedConfigurationItemService {
}
