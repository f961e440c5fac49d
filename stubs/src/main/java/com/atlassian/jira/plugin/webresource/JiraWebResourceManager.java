// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.plugin.webresource;

/** Jira's web resource manager; the plug-ins only pass it on. */
public interface JiraWebResourceManager {
}
