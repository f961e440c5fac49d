package fr.garbelia.jira.common.users.bc.user.search;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/**
 * User search of the actors of project roles.
 */
public interface UserByRolesPickerSearchService extends UserSearchService {

	/**
	 * The users of the named roles (comma separated) in the project, matching the query.
	 */
	Collection<ApplicationUser> getResultsByRoles(JiraServiceContext jiraServiceContext, String roleNames, Long projectId, String query);
}
