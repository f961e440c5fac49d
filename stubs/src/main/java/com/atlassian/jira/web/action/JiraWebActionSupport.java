// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.web.action;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import javax.servlet.http.HttpServletRequest;

import webwork.action.ActionSupport;
import webwork.action.CommandDriven;
import webwork.action.ServletActionContext;

/** Jira's base of web actions, over the real webwork 1 ActionSupport. */
public class JiraWebActionSupport extends ActionSupport implements CommandDriven {
  protected HttpServletRequest request = ServletActionContext.getRequest();
  private String redirectUrl;

  public HttpServletRequest getHttpRequest() {
    return request;
  }

  private String returnUrl;

  /** Asks for a redirect to the return URL when one is set, else to the URL; the action's result is then NONE. */
  public String getRedirect(String url) {
    // Only records the target for getRedirectedTo; Jira's action also sends the redirect to the
    // response.
    redirectUrl = returnUrl != null ? returnUrl : url;
    return NONE;
  }

  public void setReturnUrl(String url) {
    returnUrl = url;
  }

  public String getReturnUrl() {
    return returnUrl;
  }

  public String getRedirectedTo() {
    return redirectUrl;
  }

  public ApplicationUser getLoggedInUser() {
    return getJiraAuthenticationContext().getLoggedInUser();
  }

  public JiraAuthenticationContext getJiraAuthenticationContext() {
    return ComponentAccessor.getJiraAuthenticationContext();
  }

  public I18nHelper getI18nHelper() {
    return getJiraAuthenticationContext().getI18nHelper();
  }

  @Override
  public String getText(String key) {
    return getI18nHelper().getText(key);
  }

  public String getText(String key, Object... parameters) {
    return getI18nHelper().getText(key, parameters);
  }

  public boolean isSystemAdministrator() {
    return ComponentAccessor.getComponent(GlobalPermissionManager.class).hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, getLoggedInUser());
  }

  public boolean isAdministrator() {
    return ComponentAccessor.getComponent(GlobalPermissionManager.class).hasPermission(GlobalPermissionKey.ADMINISTER, getLoggedInUser());
  }
}
