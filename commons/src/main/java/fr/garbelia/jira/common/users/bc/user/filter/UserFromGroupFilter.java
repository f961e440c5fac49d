/*
 * Supplies UserFilter's candidates from named groups. setGroupNames parses a comma-separated list,
 * and getCandidateUsers gathers each group's members in the order the groups are listed. A user in
 * several groups appears once per group here; the set in UserFilter.getUsers keeps only the first.
 */
package fr.garbelia.jira.common.users.bc.user.filter;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The users of the named groups.
 */
public class UserFromGroupFilter extends UserFilter {

	private final GroupManager groupManager;
	/**
	 * Empty until setGroupNames is called, so the filter then returns no users.
	 */
	private List<String> groupNames = new ArrayList<String>();

	public UserFromGroupFilter(UserSearchService _userSearchService, UserManager _userManager, GroupManager _groupManager,
			JiraServiceContext _jiraServiceContext, String _query) {
		super(_userSearchService, _userManager, _jiraServiceContext, _query);
		groupManager = _groupManager;
	}

	/**
	 * @param _groupNames the group names, comma separated
	 */
	public UserFromGroupFilter setGroupNames(String _groupNames) {
		// Replaces any earlier names; a null or blank list leaves no groups.
		groupNames = names(_groupNames);
		return this;
	}

	@Override
	protected Collection<ApplicationUser> getCandidateUsers() {
		List<ApplicationUser> users = new ArrayList<ApplicationUser>();
		for (String groupName : groupNames) {
			// Members of several groups are added again for each group; the repeats are dropped
			// later.
			users.addAll(groupManager.getUsersInGroup(groupName));
		}
		return users;
	}
}
