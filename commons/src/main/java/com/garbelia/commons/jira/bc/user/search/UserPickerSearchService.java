package com.garbelia.commons.jira.bc.user.search;

import com.atlassian.annotations.PublicApi;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.JiraServiceContext;

import java.util.List;

@PublicApi
/**
 * Centralizes logic for user search AJAX service (used by component picker,
 * autocompleter and assign/create issue).
 * Version using com.atlassian.crowd.embedded.api.User (deprecated version)
 * <p>
 */
public interface UserPickerSearchService {
    /**
     * Searches for users by back-end query, filtered by visibility.
     *
     * @see UserPickerSearchService#canShowEmailAddresses(JiraServiceContext)
     *
     * @param jiraServiceContext
     * @param query search query
     * @param actorSearchParams conditions defining search result conditions
     * @return list of matching users - never null
     */
    List<User> findUsers(JiraServiceContext jiraServiceContext, String query,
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
    boolean canPerformAjaxSearch(final User user);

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
