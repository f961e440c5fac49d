// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.security.roles;

import java.util.Comparator;

/** Orders roles by name. */
public final class ProjectRoleComparator implements Comparator<ProjectRole> {
  public static final Comparator<ProjectRole> COMPARATOR = new ProjectRoleComparator();

  private ProjectRoleComparator() {
  }

  @Override
  public int compare(ProjectRole role1, ProjectRole role2) {
    return role1.getName().compareTo(role2.getName());
  }
}
