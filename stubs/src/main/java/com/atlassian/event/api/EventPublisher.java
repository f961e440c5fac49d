// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.event.api;

public interface EventPublisher {
  void publish(Object event);

  void register(Object listener);

  void unregister(Object listener);
}
