/*
 * Narrows a user picker to the users the permission search returns. The permission keys, custom
 * field, issue and project set through the setters are held as state. Each time getFilteredUsers
 * is called, they are passed to getResultsByPermissions with the picker's name filter as the
 * query. The setters must run before getFilteredUsers, and a value left unset goes to the search
 * as null.
 */
package fr.garbelia.jira.common.users.web.bean;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserFilterManager;
import com.atlassian.jira.web.bean.UserPickerFilter;

import fr.garbelia.jira.common.users.bc.user.search.UserByPermissionsPickerSearchService;

import java.util.ArrayList;
import java.util.List;

/**
 * The user picker filter whose users hold the permissions on the issue or the project.
 */
public class UserPermissionsPickerFilter extends UserPickerFilter {

	/**
	 * The same service handed to the parent, kept here under its narrower type so that
	 * getResultsByPermissions can be called.
	 */
	private final UserByPermissionsPickerSearchService userByPermissionsPickerSearchService;
	private String permissionIds;
	private String customFieldId;
	private Long issueId;
	private Long projectId;

	public UserPermissionsPickerFilter(FieldConfigManager _fieldConfigManager, JiraServiceContext _jiraServiceContext,
			PermissionManager _permissionManager, UserFilterManager _userFilterManager,
			UserByPermissionsPickerSearchService _userByPermissionsPickerSearchService, ApplicationProperties _applicationProperties) {
		super(_fieldConfigManager, _jiraServiceContext, _permissionManager, _userFilterManager, _userByPermissionsPickerSearchService,
				_applicationProperties);
		userByPermissionsPickerSearchService = _userByPermissionsPickerSearchService;
	}

	/**
	 * The users from getResultsByPermissions, matching the name filter.
	 */
	@Override
	public List<ApplicationUser> getFilteredUsers() {
		// Copies the returned collection into a new list to meet the List return type; the search
		// runs afresh on every call, and nothing is cached.
		return new ArrayList<ApplicationUser>(userByPermissionsPickerSearchService.getResultsByPermissions(jiraServiceContext, customFieldId,
				permissionIds, projectId, issueId, getNameFilter()));
	}

	public void setPermissionIds(String _permissionIds) {
		permissionIds = _permissionIds;
	}

	public void setCustomFieldId(String _customFieldId) {
		customFieldId = _customFieldId;
	}

	public void setIssueId(Long _issueId) {
		issueId = _issueId;
	}

	public void setProjectId(Long _projectId) {
		projectId = _projectId;
	}
}
