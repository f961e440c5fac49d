// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.util;

import java.util.Date;

public interface BuildUtilsInfo {
  String getVersion();

  Date getCurrentBuildDate();
}
