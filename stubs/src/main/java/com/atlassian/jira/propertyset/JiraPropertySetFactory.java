// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.propertyset;

import com.opensymphony.module.propertyset.PropertySet;

public interface JiraPropertySetFactory {
  PropertySet buildCachingPropertySet(String entityName, Long entityId);
}
