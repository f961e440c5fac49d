package com.garbelia.commons.jira.bc.user.search;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

@PublicApi
/**
 * Centralises logic for user search AJAX service (used by component picker,
 * autocompleter and assign/create issue).
 * Version using {@link com.atlassian.jira.user.ApplicationUser}
 * <p>
 *
 */
public interface ApplicationUserPickerSearchService {
    /**
     * Searches for users by back-end query, filtered by visibility.
     *
     * @see ApplicationUserPickerSearchService#canShowEmailAddresses(JiraServiceContext)
     *
     * @param jiraServiceContext
     * @param query search query
     * @param actorSearchParams conditions defining search result conditions
     * @return list of matching users - never null
     */
    List<ApplicationUser> findUsers(JiraServiceContext jiraServiceContext, String query,
    		UserSearchParams actorSearchParams);

    /**
     * Checks that logged in user has permission to perform a user
     * picker search.
     *
     * @param jiraServiceContext represents the user performing the task
     * @return true if logged in user has permission to perform a user
     *  picker search. Otherwise false.
     */
    boolean canPerformAjaxSearch(final JiraServiceContext jiraServiceContext);

    /**
     * Checks that logged in user has permission to perform a user
     * picker search.
     *
     * @param user user to check permission to perform a user picker search
     * 
     * @return true if logged in user has permission to perform a user
     *  picker search. Otherwise false.
     */
    boolean canPerformAjaxSearch(final ApplicationUser user);

    /**
     * Returns true if logged in user can see email addresses through a user
     * picker search. Otherwise, returns false.
     *
     * @param jiraServiceContext represents the user performing the task
     * @return true if logged in user can see email addresses through a user
     *  picker search. Otherwise false.
     */
    boolean canShowEmailAddresses(JiraServiceContext jiraServiceContext);

}
