package com.garbelia.jira.issue.customfields.config.actions;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;

/**
 * Template of an EditConfigurationItemAction utilizing XSRF protection in Jira core.
 */
public abstract class AbstractEditConfigurationItemAction
        extends com.atlassian.jira.web.action.admin.customfields.AbstractEditConfigurationItemAction
{
    protected AbstractEditConfigurationItemAction()
    {
        // The parent constructor needs the service before any field is set, so it is fetched
        // statically here.
        super(getManagedConfigurationItemService());
    }
    public String getAtlToken()
    {
        // The token is derived from the current request. isAtlTokenValid compares the submitted
        // parameter against this same value.
        XsrfTokenGenerator xsrfTokenGenerator = ComponentAccessor.getComponentOfType(XsrfTokenGenerator.class);
        return xsrfTokenGenerator.generateToken(getHttpRequest());
    }

    /**
     * True when the request carries the session's XSRF token, as the form of the edit page sends it:
     * a save is done only then.
     */
    protected boolean isAtlTokenValid()
    {
        // A missing atl_token parameter compares as not equal, so no save happens.
        return getAtlToken().equals(getHttpRequest().getParameter("atl_token"));
    }
    protected static ManagedConfigurationItemService getManagedConfigurationItemService()
    {
        return ComponentAccessor.getComponentOfType(ManagedConfigurationItemService.class);
    }

    /**
     * Returns the custom field configure URL.
     *
     * @return the custom field configure URL.
     */
    public String getCustomFieldConfigureUrl() {
        StringBuilder returnUrl = new StringBuilder();
        // This gives a path relative to Jira's base URL, e.g.
        // /secure/admin/ConfigureCustomField!default.jspa?atl_token=<token>&customFieldId=10100.
        returnUrl.append("/secure/admin/ConfigureCustomField!default.jspa?")
                .append("atl_token=")
                .append(getAtlToken())
                .append("&customFieldId=")
                .append(getFieldConfig().getCustomField().getIdAsLong().toString());

        return returnUrl.toString();
    }
}
