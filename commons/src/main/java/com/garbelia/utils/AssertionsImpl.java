/*
 * Ensures a REST caller is logged in, using the authentication context both to find the user and
 * to translate the error message.
 */
package com.garbelia.utils;

import com.garbelia.rest.exceptions.NotAuthorisedWebException;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

public class AssertionsImpl implements Assertions {

    private final JiraAuthenticationContext authContext;

    public AssertionsImpl (final JiraAuthenticationContext authContext) {

	this.authContext = authContext;

    }

    @Override
    public ApplicationUser assertUserLogin() {

	ApplicationUser user = authContext.getLoggedInUser();

	// An anonymous request ends here with a 401 response that carries the localized login-required
	// message.
	if (user == null) {

	    ErrorCollection errors = ErrorCollection.of(getI18nBean().getText("alk.errors.login.required"));
	    throw new NotAuthorisedWebException(errors);

	}

	return user;
    }

    /**
     * Text is localized for the current user's locale.
     */
    public I18nHelper getI18nBean() {

	return authContext.getI18nHelper();
    }
}
