/*
 * Provides user-picker searches limited by groups, by project roles or by project permissions, and
 * passes every other user-search operation unchanged to Jira's UserSearchService. The three
 * limited searches follow one pattern. Each turns the ids it receives into Jira objects through
 * the injected managers. It then configures a UserFilter subclass through chained setters,
 * together with the caller's service context and query text, and returns that filter's getUsers
 * result. The managers are set once in the constructor and only read afterwards, so the class
 * holds no per-call state.
 */
package fr.garbelia.jira.common.users.bc.user.search;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.user.search.UserSearchIssueContext;
import com.atlassian.jira.bc.user.search.UserSearchParams;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import fr.garbelia.jira.common.users.bc.user.filter.UserFilter;
import fr.garbelia.jira.common.users.bc.user.filter.UserFromGroupFilter;
import fr.garbelia.jira.common.users.bc.user.filter.UserFromProjectPermissionFilter;
import fr.garbelia.jira.common.users.bc.user.filter.UserFromRoleFilter;
import fr.garbelia.jira.permission.ApplicationPermissionManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

public class DefaultUserExtendedPickerSearchService implements
		UserByGroupsPickerSearchService, UserByRolesPickerSearchService, UserByPermissionsPickerSearchService {
	private static final String RUNNING_EXTENDED_USER_PICKER_SEARCH = "Running Extended User Picker search from Groups or Roles : ";

	/**
	 * Jira's standard user search, used by every method that has no filtering logic of its own.
	 */
	private UserSearchService userSearchService;
	private UserManager userManager;
	/**
	 * A second UserManager, read only by getUserByName; the field userManager is the one handed to
	 * the filters.
	 */
	private UserManager userManagerUtil;
	private GroupManager groupManager;
	private IssueManager issueManager;
	private ProjectManager projectManager;
	private ProjectRoleManager projectRoleManager;
	private CustomFieldManager customFieldManager;
	private PermissionManager permissionManager;
	private ApplicationPermissionManager applicationPermissionManager;

	/**
	 * Receives every collaborator through constructor injection; the two UserManager parameters
	 * are kept as separate fields and serve different methods.
	 */
	public DefaultUserExtendedPickerSearchService(
			UserSearchService _userSearchService, UserManager _userManager,
			ProjectRoleManager _projectRoleManager,
			ProjectManager _projectManager, IssueManager _issueManager,
			PermissionManager _permissionManager, GroupManager _groupManager,
			CustomFieldManager _customFieldManager,
			UserManager _userManagerUtil, ApplicationPermissionManager _applicationPermissionManager) {
		userSearchService = _userSearchService;
		projectRoleManager = _projectRoleManager;
		issueManager = _issueManager;
		projectManager = _projectManager;
		customFieldManager = _customFieldManager;
		userManager = _userManager;
		permissionManager = _permissionManager;
		groupManager = _groupManager;
		userManagerUtil = _userManagerUtil;
		applicationPermissionManager=_applicationPermissionManager;		
	}

	/**
	 * Hands the raw groupNames string to UserFromGroupFilter, which alone interprets it; the
	 * returned collection is untyped, so callers must cast its elements themselves.
	 */
	@Override
	public Collection getResultsByGroups(JiraServiceContext jiraServiceContext,
			String groupNames, String query) {
		UserFilter filter = new UserFromGroupFilter(userSearchService,
				userManager, groupManager, jiraServiceContext, query)
				.setGroupNames(groupNames);

		return filter.getUsers();
	}

	/**
	 * Resolves projectId to a Project before building the role filter, so the role names are
	 * evaluated within that project; setProject is chained before setRoleNames.
	 */
	@Override
	public Collection getResultsByRoles(JiraServiceContext jiraServiceContext,
			String roleNames, Long projectId, String query) {
		Project project = projectManager.getProjectObj(projectId);
		UserFilter filter = new UserFromRoleFilter(userSearchService,
				userManager, jiraServiceContext, query).setProject(project)
				.setRoleNames(roleNames);

		return filter.getUsers();
	}
	
	/**
	 * Resolves three ids, the project, the issue and the custom field, each through its own
	 * manager, then hands them and the raw permission id string to
	 * UserFromProjectPermissionFilter. Unlike the group and role searches, this filter also
	 * receives the ApplicationPermissionManager.
	 */
	@Override
	public Collection<ApplicationUser> getResultsByPermissions(
			JiraServiceContext jiraServiceContext, String customFieldId, String _permissionIds,
			Long projectId, Long issueId, String query) {
		Project project = projectManager.getProjectObj(projectId);
		Issue issue = issueManager.getIssueObject(issueId);
		CustomField customField = customFieldManager.getCustomFieldObject(customFieldId);
		UserFilter filter = new UserFromProjectPermissionFilter(userSearchService,
				userManager, jiraServiceContext, applicationPermissionManager, query)
			.setPermissionIds(_permissionIds)
			.setProject(project)
			.setIssue(issue)
			.setCustomField(customField);

		return filter.getUsers();
	}

	/**
	 * This and the following overrides forward each call with identical arguments to
	 * userSearchService and return its result unchanged.
	 */
	@Override
	public boolean canShowEmailAddresses(JiraServiceContext jiraServiceContext) {
		return userSearchService.canShowEmailAddresses(jiraServiceContext);
	}

	@Override
	public boolean canPerformAjaxSearch(JiraServiceContext jiraServiceContext) {
		return userSearchService.canPerformAjaxSearch(jiraServiceContext);
	}

	@Override
	public List<ApplicationUser> findUsers(JiraServiceContext jiraServiceContext,
			String query) {
		return userSearchService.findUsers(jiraServiceContext, query);
	}

	@Override
	public List<ApplicationUser> findUsersAllowEmptyQuery(
			JiraServiceContext jiraServiceContext, String query) {
		return userSearchService.findUsersAllowEmptyQuery(jiraServiceContext, query);
	}

	/**
	 * A blank query (null, empty or whitespace only, per StringUtils.isBlank) returns an empty
	 * immutable list without any search. Otherwise the search runs with the fixed
	 * ACTIVE_USERS_IGNORE_EMPTY_QUERY constant. Example: "  " yields [], while "jo" searches
	 * active users for "jo".
	 */
	public List<ApplicationUser> findUsers(JiraServiceContext jiraServiceContext,
			String query, UserSearchParams userSearchParams) {
		if (StringUtils.isBlank(query))
			return Collections.emptyList();
		return userSearchService.findUsers(query,
				UserSearchParams.ACTIVE_USERS_IGNORE_EMPTY_QUERY);
	}
	
    /**
     * Treats the query as an exact user name and resolves it through userManagerUtil, with no
     * partial matching.
     */
    public ApplicationUser getUserByName (JiraServiceContext jiraServiceContext, String query){
    	return userManagerUtil.getUserByName(query);
    }

	@Override
	public boolean canPerformAjaxSearch(ApplicationUser user) {
		return userSearchService.canPerformAjaxSearch(user);
	}

	@Override
	public List<ApplicationUser> findUsers(String searchName,
			UserSearchParams userSearchParams) {
		return userSearchService.findUsers(searchName, userSearchParams);
	}

	@Override
	@Nonnull
	public Iterable<ApplicationUser> findUsersByFullName(@Nullable String fullName) {
		return userSearchService.findUsersByFullName(fullName);
	}

	@Override
	public List<ApplicationUser> findUsers(String nameQuery, String emailQuery,
			UserSearchParams userSearchParams) {
		return userSearchService.findUsers(nameQuery, emailQuery,
				userSearchParams);
	}

	@Override
	public boolean userMatches(ApplicationUser user,
			UserSearchParams userSearchParams) {
		return userSearchService.userMatches(user, userSearchParams);
	}

	@Override
	public List<String> findUserNames(String query,
			UserSearchParams userSearchParams) {
		return userSearchService.findUserNames(query, userSearchParams);
	}

	@Override
	public List<String> findUserNames(String nameQuery, String emailQuery,
			UserSearchParams userSearchParams) {
		return userSearchService.findUserNames(nameQuery, emailQuery,
				userSearchParams);
	}

	@Override
	@Nonnull
	public Iterable<ApplicationUser> findUsersByEmail(@Nullable String email) {
		return userSearchService.findUsersByEmail(email);
	}

	@Override
	@Nonnull
	public Iterable<String> findUserKeysByFullName(@Nullable String fullName) {
		return userSearchService.findUserKeysByFullName(fullName);
	}

	@Override
	@Nonnull
	public Iterable<String> findUserKeysByEmail(@Nullable String email) {
		return userSearchService.findUserKeysByEmail(email);
	}

	/**
	 * Overload without an email query: passes null as emailQuery to the four-argument filterUsers
	 * of userSearchService.
	 */
	public List<ApplicationUser> filterUsers(List<ApplicationUser> applicationUsers,
			String nameQuery, UserSearchParams userSearchParams) {
		return userSearchService.filterUsers(applicationUsers, nameQuery, null,
				userSearchParams);
	}

	@Override
	public List<ApplicationUser> filterUsers(List<ApplicationUser> applicationUsers,
			String nameQuery, String emailQuery, UserSearchParams userSearchParams) {
		return userSearchService.filterUsers(applicationUsers, nameQuery, emailQuery,
				userSearchParams);
	}

	@Override
	public List<ApplicationUser> findTopAssignableUsers(String searchName,
			UserSearchIssueContext _userSearchIssueContext, int topN) {
		return userSearchService.findTopAssignableUsers(searchName,
				_userSearchIssueContext, topN);
	}

	@Override
	public List<ApplicationUser> findTopMentionableUsers(String searchName,
			UserSearchIssueContext _userSearchIssueContext, int topN) {
		return userSearchService.findTopMentionableUsers(searchName,
				_userSearchIssueContext, topN);
	}

	@Override
	public List<ApplicationUser> findTopWatcherUsers(String searchName,
			UserSearchIssueContext userSearchIssueContext, int topN) {
		return userSearchService.findTopWatcherUsers(searchName,userSearchIssueContext, topN);
	}

	@Override
	public List<ApplicationUser> findTopUsers(String searchName,
			UserSearchIssueContext userSearchIssueContext, int topN,
			ProjectPermissionKey projectPermission) {
		return userSearchService.findTopUsers(searchName,userSearchIssueContext, topN,projectPermission);
	}

	/**
	 * Same as the overload above, plus forceReporterAndAssignee, which is forwarded exactly as
	 * given.
	 */
	@Override
	public List<ApplicationUser> findTopUsers(String searchName,
			UserSearchIssueContext userSearchIssueContext, int topN,
			ProjectPermissionKey projectPermission,
			boolean forceReporterAndAssignee) {
		return userSearchService.findTopUsers(searchName,userSearchIssueContext, topN,projectPermission,forceReporterAndAssignee);
	}

}
