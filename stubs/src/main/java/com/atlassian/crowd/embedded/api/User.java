// Stand-in for Crowd's API (not Crowd): only the members the plug-ins call.
package com.atlassian.crowd.embedded.api;

/** Crowd's user, named only by a deprecated interface of the commons. */
public interface User {
}
