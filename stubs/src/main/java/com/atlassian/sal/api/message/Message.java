// Stand-in for SAL's API (not SAL): only the members the plug-ins call.
package com.atlassian.sal.api.message;

/** A message an upgrade task reports back. */
public interface Message {
}
