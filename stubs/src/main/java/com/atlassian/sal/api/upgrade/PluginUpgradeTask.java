// Stand-in for SAL's API (not SAL): only the members the plug-ins call.
package com.atlassian.sal.api.upgrade;

import com.atlassian.sal.api.message.Message;

import java.util.Collection;

/** A plug-in's upgrade task. */
public interface PluginUpgradeTask {
  String getShortDescription();

  Collection<Message> doUpgrade() throws Exception;
}
