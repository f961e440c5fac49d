package fr.garbelia.jira.common.users.bc.user.search;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/**
 * User search of the holders of project permissions.
 */
public interface UserByPermissionsPickerSearchService extends UserSearchService {

	/**
	 * The users holding the named project permissions (comma separated keys) on the issue, or else
	 * the project, matching the query.
	 */
	Collection<ApplicationUser> getResultsByPermissions(JiraServiceContext jiraServiceContext, String customFieldId, String _permissionIds,
			Long projectId, Long issueId, String query);
}
