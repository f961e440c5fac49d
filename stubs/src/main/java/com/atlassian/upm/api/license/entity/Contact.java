// Stand-in for UPM's licensing API (not UPM): only the members the plug-ins call.
package com.atlassian.upm.api.license.entity;

public interface Contact {
  String getName();

  String getEmail();
}
