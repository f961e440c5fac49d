// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.rest.api.http;

public final class CacheControl {
  private CacheControl() {
  }

  /** Tells the client never to cache the answer. */
  public static jakarta.ws.rs.core.CacheControl never() {
    jakarta.ws.rs.core.CacheControl cacheControl = new jakarta.ws.rs.core.CacheControl();
    cacheControl.setNoStore(true);
    cacheControl.setNoCache(true);
    return cacheControl;
  }
}
