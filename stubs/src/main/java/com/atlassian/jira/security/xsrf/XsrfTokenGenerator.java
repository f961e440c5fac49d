// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.security.xsrf;

import javax.servlet.http.HttpServletRequest;

public interface XsrfTokenGenerator {
  String generateToken(HttpServletRequest request);
}
