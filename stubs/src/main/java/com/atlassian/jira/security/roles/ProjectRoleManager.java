// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.security.roles;

import com.atlassian.jira.project.Project;

import java.util.Collection;

public interface ProjectRoleManager {
  Collection<ProjectRole> getProjectRoles();

  ProjectRole getProjectRole(Long id);

  ProjectRole getProjectRole(String name);

  ProjectRoleActors getProjectRoleActors(ProjectRole projectRole, Project project);
}
