/*
 * Collects, as a user filter's candidates, the actors of each named project role in the set
 * project. setProject and setRoleNames are chained builder-style before getCandidateUsers runs;
 * with no project, or no role names, there are no candidates.
 */
package fr.garbelia.jira.common.users.bc.user.filter;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The actors of the named roles in the project; none without a project.
 */
public class UserFromRoleFilter extends UserFilter {

	private Project project;
	/**
	 * Starts empty, so a filter whose role names were never set yields no candidates rather than
	 * failing.
	 */
	private List<String> roleNames = new ArrayList<String>();

	public UserFromRoleFilter(UserSearchService _userSearchService, UserManager _userManager, JiraServiceContext _jiraServiceContext, String _query) {
		super(_userSearchService, _userManager, _jiraServiceContext, _query);
	}

	public UserFromRoleFilter setProject(Project _project) {
		project = _project;
		return this;
	}

	/**
	 * @param _roleNames the role names, comma separated
	 */
	public UserFromRoleFilter setRoleNames(String _roleNames) {
		// Replaces, not appends to, any names set earlier.
		roleNames = names(_roleNames);
		return this;
	}

	@Override
	protected Collection<ApplicationUser> getCandidateUsers() {
		List<ApplicationUser> users = new ArrayList<ApplicationUser>();
		if (project == null) {
			return users;
		}
		// Looked up on each call, and only once a project is known.
		ProjectRoleManager projectRoleManager = ComponentAccessor.getComponent(ProjectRoleManager.class);
		// A name with no matching role is skipped; a user acting in two named roles is added once
		// per role, since the list keeps duplicates.
		for (String roleName : roleNames) {
			ProjectRole projectRole = projectRoleManager.getProjectRole(roleName);
			if (projectRole != null) {
				users.addAll(projectRoleManager.getProjectRoleActors(projectRole, project).getUsers());
			}
		}
		return users;
	}
}
