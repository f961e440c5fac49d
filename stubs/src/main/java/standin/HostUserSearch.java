// Stand-in host (not Jira): the user search over the host's users (name, display name and e-mail
// prefixes, active and inactive flags, project permissions for the "top users"), Jira's application
// properties and the users' avatar URLs.
package standin;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.user.search.UserMatcherPredicate;
import com.atlassian.jira.bc.user.search.UserSearchIssueContext;
import com.atlassian.jira.bc.user.search.UserSearchParams;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.comparator.ApplicationUserBestNameComparator;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class HostUserSearch implements UserSearchService, ApplicationProperties, AvatarService {

  /** Jira's defaults of the application properties. */
  private static final Map<String, String> DEFAULTS = Map.of("jira.option.emailvisible", "show", "jira.baseurl", "http://localhost:8080");
  private final Host host;

  HostUserSearch(Host _host) {
    host = _host;
  }

  @Override
  public String getDefaultBackedString(String _key) {
    return host.data.applicationProperties.getOrDefault(_key, DEFAULTS.get(_key));
  }

  @Override
  public URI getAvatarURL(ApplicationUser _remoteUser, ApplicationUser _avatarUser, Avatar.Size _size) {
    return URI.create(getDefaultBackedString("jira.baseurl") + "/secure/useravatar?size=" + _size.name().toLowerCase(Locale.ROOT)
        + "&ownerId=" + URLEncoder.encode(_avatarUser.getKey(), StandardCharsets.UTF_8));
  }

  private List<ApplicationUser> allUsers() {
    return new ArrayList<>(host.component(UserManager.class).getAllUsers());
  }

  @Override
  public boolean canPerformAjaxSearch(ApplicationUser _user) {
    return host.component(GlobalPermissionManager.class).hasPermission(GlobalPermissionKey.USER_PICKER, _user);
  }

  @Override
  public boolean canPerformAjaxSearch(JiraServiceContext _context) {
    return canPerformAjaxSearch(_context == null ? null : _context.getLoggedInApplicationUser());
  }

  /** "show" and "mask" let every picker user see e-mails, "user" only a logged-in one. */
  @Override
  public boolean canShowEmailAddresses(JiraServiceContext _context) {
    String visibility = getDefaultBackedString("jira.option.emailvisible");
    return canPerformAjaxSearch(_context) && ("show".equals(visibility) || "mask".equals(visibility)
        || ("user".equals(visibility) && _context.getLoggedInApplicationUser() != null));
  }

  @Override
  public List<ApplicationUser> findUsers(JiraServiceContext _context, String _query) {
    return findForContext(_context, _query, UserSearchParams.ACTIVE_USERS_IGNORE_EMPTY_QUERY);
  }

  @Override
  public List<ApplicationUser> findUsersAllowEmptyQuery(JiraServiceContext _context, String _query) {
    return findForContext(_context, _query, UserSearchParams.ACTIVE_USERS_ALLOW_EMPTY_QUERY);
  }

  /** For a picker user only; e-mails match where the user may see them. */
  private List<ApplicationUser> findForContext(JiraServiceContext _context, String _query, UserSearchParams _params) {
    if (!canPerformAjaxSearch(_context) || (StringUtils.isBlank(_query) && !_params.allowEmptyQuery())) {
      return new ArrayList<>();
    }
    UserMatcherPredicate matcher = new UserMatcherPredicate(StringUtils.defaultString(_query), canShowEmailAddresses(_context));
    return allUsers().stream().filter(u -> userMatches(u, _params) && matcher.apply(u))
        .sorted(new ApplicationUserBestNameComparator(Locale.ENGLISH)).collect(Collectors.toList());
  }

  /** The users matching both queries (a blank one matches all, unless both are blank and not allowed), sorted by name. */
  private List<ApplicationUser> search(List<ApplicationUser> _users, String _nameQuery, String _emailQuery, UserSearchParams _params) {
    if (StringUtils.isBlank(_nameQuery) && StringUtils.isBlank(_emailQuery) && !_params.allowEmptyQuery()) {
      return new ArrayList<>();
    }
    String email = StringUtils.defaultString(_emailQuery).toLowerCase(Locale.ROOT).trim();
    return _users.stream().filter(u -> userMatches(u, _params))
        .filter(u -> StringUtils.isBlank(_nameQuery) || new UserMatcherPredicate(_nameQuery, false).apply(u))
        .filter(u -> email.isEmpty() || StringUtils.defaultString(u.getEmailAddress()).toLowerCase(Locale.ROOT).startsWith(email))
        .sorted(new ApplicationUserBestNameComparator(Locale.ENGLISH)).collect(Collectors.toList());
  }

  @Override
  public List<ApplicationUser> findUsers(String _query, UserSearchParams _params) {
    return search(allUsers(), _query, null, _params);
  }

  @Override
  public List<ApplicationUser> findUsers(String _nameQuery, String _emailQuery, UserSearchParams _params) {
    return search(allUsers(), _nameQuery, _emailQuery, _params);
  }

  @Override
  public Iterable<ApplicationUser> findUsersByFullName(String _fullName) {
    return allUsers().stream().filter(u -> StringUtils.equalsIgnoreCase(u.getDisplayName(), _fullName)).collect(Collectors.toList());
  }

  @Override
  public Iterable<ApplicationUser> findUsersByEmail(String _email) {
    return allUsers().stream().filter(u -> StringUtils.equalsIgnoreCase(u.getEmailAddress(), _email)).collect(Collectors.toList());
  }

  @Override
  public Iterable<String> findUserKeysByFullName(String _fullName) {
    return keys(findUsersByFullName(_fullName));
  }

  @Override
  public Iterable<String> findUserKeysByEmail(String _email) {
    return keys(findUsersByEmail(_email));
  }

  private static List<String> keys(Iterable<ApplicationUser> _users) {
    List<String> keys = new ArrayList<>();
    _users.forEach(u -> keys.add(u.getKey()));
    return keys;
  }

  @Override
  public boolean userMatches(ApplicationUser _user, UserSearchParams _params) {
    // Only the active and inactive flags of the parameters count here; Jira also applies the
    // parameters' other conditions, such as a user filter or a project restriction.
    return _user.isActive() ? _params.includeActive() : _params.includeInactive();
  }

  @Override
  public List<String> findUserNames(String _query, UserSearchParams _params) {
    return findUsers(_query, _params).stream().map(ApplicationUser::getName).collect(Collectors.toList());
  }

  @Override
  public List<String> findUserNames(String _nameQuery, String _emailQuery, UserSearchParams _params) {
    return findUsers(_nameQuery, _emailQuery, _params).stream().map(ApplicationUser::getName).collect(Collectors.toList());
  }

  @Override
  public List<ApplicationUser> filterUsers(List<ApplicationUser> _users, String _nameQuery, String _emailQuery, UserSearchParams _params) {
    return search(_users, _nameQuery, _emailQuery, _params);
  }

  @Override
  public List<ApplicationUser> findTopAssignableUsers(String _searchName, UserSearchIssueContext _context, int _topN) {
    return findTopUsers(_searchName, _context, _topN, new ProjectPermissionKey("ASSIGNABLE_USER"));
  }

  @Override
  public List<ApplicationUser> findTopMentionableUsers(String _searchName, UserSearchIssueContext _context, int _topN) {
    return findTopUsers(_searchName, _context, _topN, new ProjectPermissionKey("BROWSE_PROJECTS"));
  }

  @Override
  public List<ApplicationUser> findTopWatcherUsers(String _searchName, UserSearchIssueContext _context, int _topN) {
    return findTopUsers(_searchName, _context, _topN, new ProjectPermissionKey("BROWSE_PROJECTS"));
  }

  @Override
  public List<ApplicationUser> findTopUsers(String _searchName, UserSearchIssueContext _context, int _topN, ProjectPermissionKey _permission) {
    return findTopUsers(_searchName, _context, _topN, _permission, false);
  }

  /** Active matching users holding the permission on the context's issue, else its project; the issue's reporter and assignee first when forced. */
  @Override
  public List<ApplicationUser> findTopUsers(String _searchName, UserSearchIssueContext _context, int _topN, ProjectPermissionKey _permission,
      boolean _forceReporterAndAssignee) {
    PermissionManager permissions = host.component(PermissionManager.class);
    List<ApplicationUser> matching = findUsers(_searchName, UserSearchParams.ACTIVE_USERS_ALLOW_EMPTY_QUERY);
    Set<ApplicationUser> users = new LinkedHashSet<>();
    if (_forceReporterAndAssignee && _context.getIssue() != null) {
      for (ApplicationUser forced : new ApplicationUser[] {_context.getIssue().getReporter(), _context.getIssue().getAssignee()}) {
        if (forced != null && matching.contains(forced)) {
          users.add(forced);
        }
      }
    }
    for (ApplicationUser user : matching) {
      if (_context.getIssue() != null ? permissions.hasPermission(_permission, _context.getIssue(), user)
          : permissions.hasPermission(_permission, _context.getProject(), user)) {
        users.add(user);
      }
    }
    return users.stream().limit(_topN).collect(Collectors.toList());
  }
}
