package fr.garbelia.jira.common.users.bc.user.filter;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.user.search.UserMatcherPredicate;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks users among candidates: those matching the query (name, display name, or e-mail where
 * the user may see e-mails), each once.
 */
public abstract class UserFilter {

	protected final UserSearchService userSearchService;
	protected final UserManager userManager;
	protected final JiraServiceContext jiraServiceContext;
	protected final String query;

	protected UserFilter(UserSearchService _userSearchService, UserManager _userManager, JiraServiceContext _jiraServiceContext, String _query) {
		userSearchService = _userSearchService;
		userManager = _userManager;
		jiraServiceContext = _jiraServiceContext;
		query = _query;
	}

	/**
	 * The candidates matching the query, in the candidates' order.
	 */
	public Collection<ApplicationUser> getUsers() {
		// A null query is passed on as an empty string.
		UserMatcherPredicate matcher = new UserMatcherPredicate(query == null ? "" : query, userSearchService.canShowEmailAddresses(jiraServiceContext));
		// The set drops a user listed twice, for example a member of two groups, and keeps
		// first-seen order.
		Set<ApplicationUser> users = new LinkedHashSet<ApplicationUser>();
		for (ApplicationUser user : getCandidateUsers()) {
			if (matcher.apply(user)) {
				users.add(user);
			}
		}
		return users;
	}

	/**
	 * The users the filter picks among.
	 */
	protected abstract Collection<ApplicationUser> getCandidateUsers();

	/**
	 * The trimmed, non-empty names of a comma separated list.
	 */
	protected static List<String> names(String _names) {
		List<String> names = new ArrayList<String>();
		if (_names != null) {
			// Example: " a, ,b " gives ["a", "b"]; null or blank input gives an empty list.
			for (String name : _names.split(",")) {
				if (!name.trim().isEmpty()) {
					names.add(name.trim());
				}
			}
		}
		return names;
	}
}
