package fr.garbelia.jira.permission;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

/**
 * Answers whether a user holds a project permission, named by its key.
 */
public class ApplicationPermissionManager {

	private final PermissionManager permissionManager;

	public ApplicationPermissionManager(PermissionManager _permissionManager) {
		permissionManager = _permissionManager;
	}

	/**
	 * Whether the user holds the permission on the issue when one is given, else on the project.
	 */
	public boolean hasPermission(String _permissionKey, Project _project, Issue _issue, ApplicationUser _user) {
		// The key string is wrapped as given, with no lookup of a known permission.
		ProjectPermissionKey permissionKey = new ProjectPermissionKey(_permissionKey);
		// The issue takes precedence: when both are given, the project is not consulted.
		if (_issue != null) {
			return permissionManager.hasPermission(permissionKey, _issue, _user);
		}
		return permissionManager.hasPermission(permissionKey, _project, _user);
	}
}
