/*
 * Builds an I18nHelper for the currently logged-in user by passing the authentication context's
 * user to the given helper factory.
 */
package fr.garbelia.jira.apm.util.i18n;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;

public class I18nFactoryCompatibility {
	
	public static I18nHelper getI18nHelper(
		JiraAuthenticationContext _jiraAuthenticationContext,
		I18nHelper.BeanFactory _i18nFactory
	) {
		return _i18nFactory.getInstance(_jiraAuthenticationContext.getLoggedInUser());
	}
}
