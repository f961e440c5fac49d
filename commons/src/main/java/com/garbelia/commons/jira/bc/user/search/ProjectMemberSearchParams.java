package com.garbelia.commons.jira.bc.user.search;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.roles.ProjectRole;

/**
 * Condition class for "find users" ajax method (version with ApplicationUser class)
 * To get an instance of this class, use it:
 * ProjectMemberSearchParams build = ProjectMemberSearchParams.builder()
 *	.setAllowEmptyQuery(true)
 *	.setIncludeActive(true) 
 *	.setIncludeInActive(true)
 *	.setProject(project)
 *	.setProjectRole(role); 
 */
@SuppressWarnings("unused")
public class ProjectMemberSearchParams extends UserSearchParams {

	private Project project;
	private ProjectRole projectRole;
	
	/**
	 * The constructor does not check its arguments; only the builder rejects a missing project or
	 * role.
	 */
	public ProjectMemberSearchParams(boolean allowEmptyQuery, boolean includeActive, boolean includeInactive, Project project, ProjectRole projectRole) {
		
		super(allowEmptyQuery, includeActive, includeInactive);
		this.project = project;
		this.projectRole= projectRole;
	}
		


	public Project getProject() {
		return project;
	}

	public ProjectRole getProjectRole() {
		return projectRole;
	}
	
	/**
	 * Use setProject and setProjectRole before build, or build returns null.
	 */
	public static Builder builder() { return new Builder(); }

	
	/** 
	 * Internal class for the ProjectMemberSearchParams object building.
	 * Based on the Builder pattern.
	 */
	public static class Builder extends UserSearchParams.Builder {
		
		private Project project = null;
        private ProjectRole projectRole= null;
        
		@Override
		public ProjectMemberSearchParams build() {
			if (project == null || projectRole == null) {
				return null;
			}
			return new ProjectMemberSearchParams(allowEmptyQuery, includeActive, includeInactive, project, projectRole);
		}

		public Builder setProject(Project project) {
			this.project = project;
			return this;
		}

		public Builder setProjectRole(ProjectRole projectRole) {
			this.projectRole = projectRole;
			return this;
		}
		
		
		

	}	
}
