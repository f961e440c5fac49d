// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.util;

/** Shows users' e-mail addresses as the e-mail visibility setting allows; the plug-ins only pass it on. */
public interface EmailFormatter {
}
