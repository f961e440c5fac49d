// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.bc;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;

public class JiraServiceContextImpl implements JiraServiceContext {
  private final ApplicationUser user;
  private final ErrorCollection errorCollection;

  public JiraServiceContextImpl(ApplicationUser user) {
    this(user, new SimpleErrorCollection());
  }

  public JiraServiceContextImpl(ApplicationUser user, ErrorCollection errorCollection) {
    this.user = user;
    this.errorCollection = errorCollection;
  }

  @Override
  public ApplicationUser getLoggedInApplicationUser() {
    return user;
  }

  @Override
  public ErrorCollection getErrorCollection() {
    return errorCollection;
  }

  /** The helper in the language of the context's user. */
  @Override
  public I18nHelper getI18nBean() {
    return ComponentAccessor.getComponent(I18nHelper.BeanFactory.class).getInstance(user);
  }
}
