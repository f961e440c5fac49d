package fr.garbelia.jira.common.users.bc.user.search;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/**
 * User search of the members of groups.
 */
public interface UserByGroupsPickerSearchService extends UserSearchService {

	/**
	 * The users of the named groups (comma separated) matching the query.
	 */
	Collection<ApplicationUser> getResultsByGroups(JiraServiceContext jiraServiceContext, String groupNames, String query);
}
