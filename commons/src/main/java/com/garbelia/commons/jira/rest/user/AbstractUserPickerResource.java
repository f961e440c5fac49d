/*
 * Base for user-picker REST resources: it turns a query and search parameters into a wrapper of
 * picker beans. getUsers builds a service context from the authentication context and asks the
 * search service whether an Ajax search is allowed. It then finds the matching users and hands
 * them, together with the email-visibility flag, to the bean factory, which applies the exclusions
 * and the optional row limit. Subclasses change who can be found by overriding
 * getUserSearchParams.
 */
package com.garbelia.commons.jira.rest.user;

import com.garbelia.commons.jira.bc.user.search.ApplicationUserPickerSearchService;
import com.garbelia.commons.jira.bc.user.search.UserSearchParams;
import com.garbelia.commons.jira.compatibility.CompatibilityHelper;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import fr.garbelia.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractUserPickerResource
{
	
    private static final Logger log = Logger.getLogger(AbstractUserPickerResource.class);
	
    private final JiraAuthenticationContext authContext;
    private final ApplicationUserPickerSearchService service;
    private final UserBeanFactory userBeanFactory;

    public AbstractUserPickerResource(JiraAuthenticationContext authContext, ApplicationUserPickerSearchService service, ProjectManager projectManager, 
    		ProjectRoleManager projectRoleManager, UserBeanFactory _userBeanFactory)
    {
        this.authContext = authContext;
        this.service = service;
        this.userBeanFactory = _userBeanFactory;
    }

    public I18nHelper getI18nBean()
    {
        return authContext.getI18nHelper();
    }

    protected UserPickerResultsWrapper getUsers(String fieldName, String query, boolean showAvatar, List<String> excludeUsers, UserSearchParams userSearchParams)
    {
    	// A null row limit is passed, so the bean factory's own handling of a missing limit
    	// applies.
    	return this.getUsers(fieldName, query, showAvatar, excludeUsers, userSearchParams, null);
    }
    
    protected UserPickerResultsWrapper getUsers(String fieldName, String query, boolean showAvatar, List<String> excludeUsers, UserSearchParams userSearchParams, Long _rowLimit)
    {
    	
        JiraServiceContext jiraServiceCtx = CompatibilityHelper.getJiraServiceContext(authContext);
        UserPickerResultsWrapper results = new UserPickerResultsWrapper();

        // Without search parameters nothing is searched and an empty wrapper is returned.
        if (userSearchParams == null) {
        	return results;
        }
        
        // A null exclusion list is replaced by an empty one, so the factory always receives a
        // list.
        if (excludeUsers == null) {
        	excludeUsers = new ArrayList<String>();
        }
        
        // If the context is not allowed an Ajax search, the result is an empty wrapper rather than
        // an error.
        if (!service.canPerformAjaxSearch(jiraServiceCtx)){
            return results;
        }
        
        Collection<ApplicationUser> users = this.service.findUsers(jiraServiceCtx, query, userSearchParams);
        // The service decides whether the beans may carry email addresses, and the factory
        // receives that decision.
        boolean canShowEmailAddresses = service.canShowEmailAddresses(jiraServiceCtx);
        return userBeanFactory.createUserBeans(users, fieldName, query, showAvatar, canShowEmailAddresses, excludeUsers, _rowLimit);
    }
    
    /**
     * Get the UserSearchParams to Use to find them
     * 
     * <p> Override this method if you want to change the way you search and the
     * params to identify and selected you users
     * </p>
     * 
     * @param projectId
     * @param projectRoleId
     * @return UserSearchParams 
     * @throws Exception
     */
    protected UserSearchParams getUserSearchParams(String projectId, String projectRoleId) throws Exception {
    	// The default ignores both ids: it finds active users only, and an empty query is allowed.
    	return new UserSearchParams.Builder()
            	.includeActive(true)
            	.allowEmptyQuery(true)
            	.includeInactive(false)
            	.build();
    }
 
}
