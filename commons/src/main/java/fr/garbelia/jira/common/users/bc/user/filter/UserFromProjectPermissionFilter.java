package fr.garbelia.jira.common.users.bc.user.filter;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import fr.garbelia.jira.permission.ApplicationPermissionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The users holding every named project permission on the issue, or else on the project; none
 * when no permission is named or neither the issue nor the project is known.
 */
public class UserFromProjectPermissionFilter extends UserFilter {

	private final ApplicationPermissionManager applicationPermissionManager;
	private List<String> permissionIds = new ArrayList<String>();
	private Project project;
	private Issue issue;
	private CustomField customField;

	public UserFromProjectPermissionFilter(UserSearchService _userSearchService, UserManager _userManager, JiraServiceContext _jiraServiceContext,
			ApplicationPermissionManager _applicationPermissionManager, String _query) {
		super(_userSearchService, _userManager, _jiraServiceContext, _query);
		applicationPermissionManager = _applicationPermissionManager;
	}

	/**
	 * @param _permissionIds the project permission keys, comma separated
	 */
	public UserFromProjectPermissionFilter setPermissionIds(String _permissionIds) {
		// Replaces any keys set earlier; blank entries between commas are dropped.
		permissionIds = names(_permissionIds);
		return this;
	}

	public UserFromProjectPermissionFilter setProject(Project _project) {
		project = _project;
		return this;
	}

	public UserFromProjectPermissionFilter setIssue(Issue _issue) {
		issue = _issue;
		return this;
	}

	/**
	 * The custom field the users are picked for; kept, it does not narrow the users.
	 */
	public UserFromProjectPermissionFilter setCustomField(CustomField _customField) {
		customField = _customField;
		return this;
	}

	@Override
	protected Collection<ApplicationUser> getCandidateUsers() {
		List<ApplicationUser> users = new ArrayList<ApplicationUser>();
		if (permissionIds.isEmpty() || (project == null && issue == null)) {
			return users;
		}
		// Every user is checked against the named permissions, so the cost grows with the number
		// of users times the number of keys.
		for (ApplicationUser user : userManager.getAllUsers()) {
			boolean holdsAll = true;
			for (String permissionId : permissionIds) {
				// Project and issue are passed as held, either one possibly null. Once a check
				// fails, && skips the remaining hasPermission calls for that user.
				holdsAll = holdsAll && applicationPermissionManager.hasPermission(permissionId, project, issue, user);
			}
			if (holdsAll) {
				users.add(user);
			}
		}
		return users;
	}
}
