/*
 * Exercises the user pickers over the host's users, groups, roles and permissions: the extended
 * service's lookups, the permissions picker browser action and the filter it keeps in the session,
 * the base search's query, status and email-visibility rules, and the project member resource's
 * parameter building and bean creation. Before each test, lookUp takes the host's registered
 * service and builds a base search whose candidates are all users. The resource tests wire that
 * search and a recording factory into a subclass of the resource, then read back the recorded
 * calls.
 */
package fr.garbelia.jira.common.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.garbelia.commons.CommonsHostTest;
import com.garbelia.commons.jira.bc.user.search.AbstractUserPickerSearchService;
import com.garbelia.commons.jira.bc.user.search.ProjectMemberSearchParams;
import com.garbelia.commons.jira.bc.user.search.UserSearchParams;
import com.garbelia.commons.jira.rest.user.ProjectMemberPickerResource;
import com.garbelia.commons.jira.rest.user.UserBeanFactory;
import com.garbelia.commons.jira.rest.user.UserPickerBean;
import com.garbelia.commons.jira.rest.user.UserPickerResultsWrapper;

import fr.garbelia.jira.common.users.bc.user.search.DefaultUserExtendedPickerSearchService;
import fr.garbelia.jira.common.users.bc.user.search.UserByPermissionsPickerSearchService;
import fr.garbelia.jira.common.users.web.action.UserPermissionsPickerBrowser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.HostWeb.ActionResult;

import webwork.action.ActionContext;

class UserPickerTest extends CommonsHostTest {

	/**
	 * Cast to the extended implementation to reach its group, role and permission lookups.
	 */
	private DefaultUserExtendedPickerSearchService service;
	private AbstractUserPickerSearchService everyone;

	@BeforeEach
	void lookUp() {
		service = (DefaultUserExtendedPickerSearchService) host.component(UserByPermissionsPickerSearchService.class);
		// Overrides only getCandidateUsers, so matching, status and email rules all come from the
		// base class.
		everyone = new AbstractUserPickerSearchService(host.component(ApplicationProperties.class), host.component(PermissionManager.class)) {
			protected Collection<ApplicationUser> getCandidateUsers(UserSearchParams _params) {
				return host.component(UserManager.class).getAllUsers();
			}
		};
	}

	private static List<String> names(Collection<ApplicationUser> _users) {
		return _users.stream().map(ApplicationUser::getName).collect(Collectors.toList());
	}

	private JiraServiceContextImpl context(String _user) {
		return new JiraServiceContextImpl(host.component(UserManager.class).getUserByName(_user));
	}

	/**
	 * Sets the three flags the base search reads: whether an empty query may return users, and
	 * which of active and inactive users are kept.
	 */
	private static UserSearchParams params(boolean _allowEmpty, boolean _active, boolean _inactive) {
		return new UserSearchParams.Builder().allowEmptyQuery(_allowEmpty).includeActive(_active).includeInactive(_inactive).build();
	}

	@Test
	void extendedPickerFindsUsersByGroupsRolesAndPermissions() {
		// Groups come as one comma-separated string with spaces allowed; "A" matches
		// case-insensitively, and the results are not in name order.
		assertEquals(List.of("alice", "carol", "admin"), names(service.getResultsByGroups(context("alice"), "developers, jira-administrators", "A")));
		// An unknown role name adds nobody, and an empty query keeps every Developers member of
		// project 10000, while project 10001 yields none.
		assertEquals(List.of("bob", "alice", "carol"), names(service.getResultsByRoles(context("alice"), "Developers,Unknown", 10000L, "")));
		assertEquals(List.of(), names(service.getResultsByRoles(context("alice"), "Developers", 10001L, null)));
		// A user must hold every listed key: admin, who can browse project 10000 in a later case,
		// lacks the second key and drops out here.
		assertEquals(List.of("alice", "bob"), names(service.getResultsByPermissions(context("alice"), null, "BROWSE_PROJECTS,ASSIGNABLE_USER", 10000L, null, "")));
		// With only issue 20000 the check is made on that issue, and the query "bob@" still finds
		// bob.
		assertEquals(List.of("bob"), names(service.getResultsByPermissions(context("alice"), null, "ASSIGNABLE_USER", null, 20000L, "bob@")));
		assertEquals(List.of("admin", "alice", "bob"), names(service.getResultsByPermissions(context("alice"), null, "BROWSE_PROJECTS", 10000L, null, null)));
		// An empty key list, or neither a project nor an issue id, returns nobody rather than
		// failing.
		assertEquals(List.of(), names(service.getResultsByPermissions(context("alice"), null, "", 10000L, null, null)));
		assertEquals(List.of(), names(service.getResultsByPermissions(context("alice"), null, "BROWSE_PROJECTS", null, null, null)));
	}

	@Test
	void permissionsPickerBrowserKeepsItsFilterInTheSession() throws Exception {
		// The first run stores its filter in the session, and its page lists the users allowed to
		// browse project 10000.
		ActionResult shown = host.web.runAction("UserPermissionsPickerBrowser", Map.of("permissionIds", "BROWSE_PROJECTS", "projectId", "10000"), Map.of());
		assertEquals("success", shown.result);
		assertTrue(shown.html.contains("<li>admin - Ada Admin</li>") && shown.html.contains("<li>bob - Bob Durand</li>"), shown.html);
		UserPermissionsPickerBrowser browser = (UserPermissionsPickerBrowser) shown.action;
		Object filter = ActionContext.getSession().get(UserPermissionsPickerBrowser.USER_PERMISSIONS_PICKER_FILTER);

		// Running !default with other permissions gives input; the filter shows the users of this
		// request's permission and issue, while the session keeps the very same filter object.
		ActionResult again = host.web.runAction("UserPermissionsPickerBrowser!default", Map.of("permissionIds", "ASSIGNABLE_USER", "issueId", "20000"), Map.of());
		assertEquals("input", again.result);
		assertEquals(List.of("alice", "bob"), names(((UserPermissionsPickerBrowser) again.action).getFilter().getFilteredUsers()));
		assertSame(filter, ActionContext.getSession().get(UserPermissionsPickerBrowser.USER_PERMISSIONS_PICKER_FILTER));
		// The filter.nameFilter parameter narrows the allowed users, so "bo" leaves only bob.
		ActionResult searched = host.web.runAction("UserPermissionsPickerBrowser", Map.of("permissionIds", "BROWSE_PROJECTS,ASSIGNABLE_USER", "projectId", "10000", "filter.nameFilter", "bo"), Map.of());
		assertEquals(List.of("bob"), names(((UserPermissionsPickerBrowser) searched.action).getFilter().getFilteredUsers()));
		// Calling resetPager on the first action removes the filter from the session.
		browser.resetPager();
		assertNull(ActionContext.getSession().get(UserPermissionsPickerBrowser.USER_PERMISSIONS_PICKER_FILTER));
	}

	@Test
	void findUsersNeedsAQueryAndReturnsActiveUsersOnly() {
		// A blank query gives nothing; although includeInactive is true, "a" gives only admin and
		// alice, while the base search's inactive-only case below finds carol.
		assertEquals(List.of(), service.findUsers(context("alice"), " ", new com.atlassian.jira.bc.user.search.UserSearchParams(true, true, true)));
		assertEquals(List.of("admin", "alice"), names(service.findUsers(context("alice"), "a", new com.atlassian.jira.bc.user.search.UserSearchParams(true, true, true))));
	}

	@Test
	void pickerSearchFollowsPermissionQueryFlagsAndEmailVisibility() {
		// "A " matches with its trailing space ignored and case-insensitively, here over active
		// users only.
		assertEquals(List.of("admin", "alice"), names(everyone.findUsers(context("alice"), "A ", params(false, true, false))));
		assertEquals(List.of("carol"), names(everyone.findUsers(context("alice"), "a", params(false, false, true))));
		assertEquals(List.of(), names(everyone.findUsers(context("alice"), "a", params(false, false, false))));
		// Searching as zed finds nobody even with both flags, though the null-query case lists
		// zed, so the caller's context decides the result as well as the query.
		assertEquals(List.of(), names(everyone.findUsers(context("zed"), "a", params(false, true, true))));
		// An empty query returns nothing unless allowEmptyQuery is set; with it set, a null query
		// lists every active user.
		assertEquals(List.of(), names(everyone.findUsers(context("alice"), "", params(false, true, false))));
		assertEquals(List.of("admin", "alice", "bob", "zed"), names(everyone.findUsers(context("alice"), null, params(true, true, false))));
		// A query may match an email address; with visibility set to "user" an anonymous context
		// finds nothing, and with "hide" the logged-in alice finds nothing either.
		assertEquals(List.of("bob"), names(everyone.findUsers(context("alice"), "bob@corp", params(false, true, false))));
		host.data.applicationProperties.put("jira.option.emailvisible", "user");
		assertEquals(List.of(), names(everyone.findUsers(new JiraServiceContextImpl(null), "bob@corp", params(false, true, false))));
		host.data.applicationProperties.put("jira.option.emailvisible", "hide");
		assertEquals(List.of(), names(everyone.findUsers(context("alice"), "bob@corp", params(false, true, false))));
	}

	@Test
	void projectMemberSearchParamsNeedAProjectAndARole() throws Exception {
		Resource resource = new Resource();
		// Project 10000 with role id 1 gives PRJ's Developers role, parameters that allow an empty
		// query, and active users only.
		ProjectMemberSearchParams byProject = (ProjectMemberSearchParams) resource.params(null, "10000", "1");
		assertEquals("PRJ/Developers", byProject.getProject().getKey() + "/" + byProject.getProjectRole().getName());
		assertTrue(byProject.allowEmptyQuery() && byProject.includeActive() && !byProject.includeInactive());
		// The project can come from the issue: issue 20000 gives PRJ even though "x" names no
		// project.
		assertEquals("PRJ", ((ProjectMemberSearchParams) resource.params("20000", "x", "1")).getProject().getKey());
		// Unresolved ids are named in brackets in the message: both the issue and the project ids,
		// or the role id.
		assertEquals("Project is required for searching for User by ProjectRole. Not able to identify the Project with Issue [1] and nor Project [2]",
				assertThrows(Exception.class, () -> resource.params("1", "2", "1")).getMessage());
		assertEquals("ProjectRole is required for searching for Members. Not able to identify the Projectrole with Project Role Id[9]",
				assertThrows(Exception.class, () -> resource.params(null, "10000", "9")).getMessage());
		// Text that is not a number gives a null row limit.
		assertEquals(Long.valueOf(5), resource.getRowLimit("5"));
		assertEquals(null, resource.getRowLimit("five"));
	}

	@Test
	void projectMemberPickerBuildsTheBeansOfTheFoundUsers() throws Exception {
		Resource resource = new Resource();
		// The factory receives field name picker, query "a", users admin and alice, showEmail true
		// and no row limit.
		resource.users("a", resource.params(null, "10000", "1"));
		assertEquals("[picker:a:[admin, alice]:true:null]", calls.toString());
		// With zed logged in the search builds no beans, so calls keeps its single entry.
		host.loggedInUser = "zed";
		resource.users("a", resource.params(null, "10000", "1"));
		assertEquals(1, calls.size());
	}

	/**
	 * Holds one entry per createUserBeans call; JUnit makes a new test instance per method by
	 * default, so each test starts with it empty.
	 */
	private final List<String> calls = new ArrayList<String>();

	/** The caller's bean factory, recording what it is given. */
	private final UserBeanFactory factory = new UserBeanFactory() {
		public UserPickerResultsWrapper createUserBeans(Collection<ApplicationUser> _users, String _fieldName, String _query, boolean _showAvatar,
				boolean _showEmail, List<String> _excludeUsers, Long _rowLimit) {
			calls.add(_fieldName + ":" + _query + ":" + names(_users) + ":" + _showEmail + ":" + _rowLimit);
			return new UserPickerResultsWrapper();
		}

		public UserPickerBean createUserBean(ApplicationUser _user, String _fieldName, String _inputId, boolean _showAvatar, boolean _showEmail) {
			// The single-user builders are not recorded and return null.
			return null;
		}

		public UserPickerBean createUserBean(ApplicationUser _user, boolean _showAvatar) {
			return null;
		}

		public UserPickerBean createUserBean(String _name, boolean _showAvatar) {
			return null;
		}
	};

	/** The caller's resource over the picker search of all users. */
	class Resource extends ProjectMemberPickerResource {
		/**
		 * Built over the everyone search, the host's managers and the recording factory.
		 */
		Resource() {
			super(host.component(JiraAuthenticationContext.class), everyone, host.component(IssueManager.class), host.component(ProjectManager.class),
					host.component(ProjectRoleManager.class), factory);
		}

		/**
		 * Gives the tests access to getUserSearchParams and getUsers, with field name picker and
		 * true as the third argument.
		 */
		UserSearchParams params(String _issueId, String _projectId, String _roleId) throws Exception {
			return getUserSearchParams(_issueId, _projectId, _roleId);
		}

		UserPickerResultsWrapper users(String _query, UserSearchParams _params) {
			return getUsers("picker", _query, true, null, _params);
		}
	}
}
