// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.user;

/** Jira's store of user picker filters of custom fields; the plug-ins only pass it on. */
public interface UserFilterManager {
}
