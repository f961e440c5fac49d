// Stand-in host (not Jira): project roles and their actors in each project, project permissions
// (granted to users, groups and roles), issues, group members and the users of the host's data.
package standin;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleActors;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class HostProjects implements ProjectRoleManager, PermissionManager, IssueManager, GroupManager, UserManager {

  private final Host host;

  HostProjects(Host _host) {
    host = _host;
  }

  /** A role of the host's data; roles are equal by id. */
  private static class HostRole implements ProjectRole {
    final HostData.Role role;

    HostRole(HostData.Role _role) {
      role = _role;
    }

    @Override
    public Long getId() {
      return role.id;
    }

    @Override
    public String getName() {
      return role.name;
    }

    @Override
    public String getDescription() {
      return role.description;
    }

    @Override
    public boolean equals(Object _other) {
      return _other instanceof ProjectRole && getId().equals(((ProjectRole) _other).getId());
    }

    @Override
    public int hashCode() {
      return getId().hashCode();
    }
  }

  private HostData.Project projectData(Project _project) {
    return _project == null ? null : host.data.projects.stream().filter(p -> p.id.equals(_project.getId())).findFirst().orElse(null);
  }

  /** The users named, the members of the groups named and, when asked, the actors of the roles named in the project. */
  private Set<ApplicationUser> users(HostData.Holders _holders, HostData.Project _project) {
    Set<ApplicationUser> users = new LinkedHashSet<>();
    if (_holders != null) {
      _holders.users.stream().map(HostUser::of).filter(u -> u != null).forEach(users::add);
      _holders.groups.forEach(group -> users.addAll(getUsersInGroup(group)));
      _holders.roles.forEach(role -> users.addAll(users(_project.roleActors.get(role), _project)));
    }
    return users;
  }

  @Override
  public Collection<ProjectRole> getProjectRoles() {
    return host.data.roles.stream().map(HostRole::new).collect(Collectors.toList());
  }

  @Override
  public ProjectRole getProjectRole(Long _id) {
    return getProjectRoles().stream().filter(r -> r.getId().equals(_id)).findFirst().orElse(null);
  }

  @Override
  public ProjectRole getProjectRole(String _name) {
    return getProjectRoles().stream().filter(r -> r.getName().equals(_name)).findFirst().orElse(null);
  }

  @Override
  public ProjectRoleActors getProjectRoleActors(ProjectRole _role, Project _project) {
    HostData.Project project = projectData(_project);
    Set<ApplicationUser> users = project == null ? Set.of() : users(project.roleActors.get(_role.getName()), project);
    return new ProjectRoleActors() {
      @Override
      public Set<ApplicationUser> getUsers() {
        return users;
      }

      @Override
      public boolean contains(ApplicationUser _user) {
        return users.contains(_user);
      }
    };
  }

  /** Held by an active user named in the permission's grants, directly, through a group or through a role. */
  @Override
  public boolean hasPermission(ProjectPermissionKey _key, Project _project, ApplicationUser _user) {
    HostData.Project project = projectData(_project);
    // A null (anonymous) user never holds a permission here, while Jira can grant a permission to
    // anyone.
    return project != null && _user != null && _user.isActive() && users(project.permissions.get(_key.permissionKey()), project).contains(_user);
  }

  @Override
  public boolean hasPermission(ProjectPermissionKey _key, Issue _issue, ApplicationUser _user) {
    return _issue != null && hasPermission(_key, _issue.getProjectObject(), _user);
  }

  @Override
  public MutableIssue getIssueObject(Long _id) {
    HostData.Issue issue = host.data.issues.stream().filter(i -> _id != null && i.id == _id).findFirst().orElse(null);
    // The issue overrides only its id, project, reporter and assignee, while Jira's issue answers
    // for all its fields.
    return issue == null ? null : new MutableIssue() {
      @Override
      public Long getId() {
        return issue.id;
      }

      @Override
      public Project getProjectObject() {
        return host.component(ProjectManager.class).getProjectObjByKey(issue.project);
      }

      @Override
      public ApplicationUser getReporter() {
        return HostUser.of(issue.reporter);
      }

      @Override
      public ApplicationUser getAssignee() {
        return HostUser.of(issue.assignee);
      }
    };
  }

  @Override
  public Collection<ApplicationUser> getUsersInGroup(String _groupName) {
    return host.data.users.stream().filter(u -> u.groups.contains(_groupName)).map(HostUser::new).collect(Collectors.toList());
  }

  @Override
  public ApplicationUser getUserByName(String _userName) {
    return HostUser.of(_userName);
  }

  @Override
  public Collection<ApplicationUser> getAllUsers() {
    return host.data.users.stream().map(HostUser::new).collect(Collectors.toList());
  }
}
