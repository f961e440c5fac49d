/*
 * Narrows the user picker to the members of one project role in one project. The project comes
 * from a numeric project id or, if that gives nothing, from a numeric issue id. The role comes
 * from a numeric role id. The resulting search parameters admit active users only and allow an
 * empty query. The lookup helpers each parse an id string, return null for a null id, and log and
 * return null for a malformed number. getUserSearchParams turns a missing project or role into an
 * exception. getRowLimit parses an optional limit in the same forgiving way.
 */
package com.garbelia.commons.jira.rest.user;

import com.garbelia.commons.jira.bc.user.search.ApplicationUserPickerSearchService;
import com.garbelia.commons.jira.bc.user.search.ProjectMemberSearchParams;
import com.garbelia.commons.jira.bc.user.search.UserSearchParams;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;

import fr.garbelia.logger.Logger;

public class ProjectMemberPickerResource extends AbstractUserPickerResource
{
	
	protected static Logger log = Logger.getLogger(ProjectMemberPickerResource.class);
	
	private final IssueManager issueManager;
	private final ProjectManager projectManager;
	private final ProjectRoleManager projectRoleManager;
	
	public ProjectMemberPickerResource(
			JiraAuthenticationContext authContext, ApplicationUserPickerSearchService service, 
			IssueManager _issueManager, ProjectManager _projectManager, 
			ProjectRoleManager _projectRoleManager, UserBeanFactory _userBeanFactory) {
		
		super(authContext, service, _projectManager, _projectRoleManager, _userBeanFactory);
		this.projectManager = _projectManager;
		this.projectRoleManager = _projectRoleManager;
		this.issueManager = _issueManager;
	}
	
	@Override
	protected UserSearchParams getUserSearchParams(String projectId, String projectRoleId) throws Exception {
		// No issue id is passed here, so the project id alone must resolve to a project or an
		// exception is thrown.
		return getUserSearchParams(null,projectId,projectRoleId);
	}
	
    protected UserSearchParams getUserSearchParams(String issueId, String projectId, String projectRoleId) throws Exception {
    	
    	ProjectMemberSearchParams searchParams = null;
    	
    	Project project = this.getProject(projectId);
    	// project is null here when projectId is null or not a number, or when the manager finds
    	// no project for it. Only then is the issue consulted.
    	if ( project == null ) {
    		
    		// Let's try with the issue Id
    		Issue issue = this.getIssue(issueId);
    		if ( issue == null ) {
    			throw new Exception("Project is required for searching for User by ProjectRole. Not able to identify the Project with Issue [" + issueId + "] and nor Project [" + projectId + "]");
    		}
    		// The project is taken from the issue, so an issue id alone is enough to scope the
    		// search.
    		project = issue.getProjectObject();
    	}
    	
    	ProjectRole projectRole = this.getProjectRole(projectRoleId);
        // The role is checked only after a project has been found. A missing or malformed role id
        // throws even when the project is valid.
        if ( projectRole != null ) {
        	ProjectMemberSearchParams.Builder builder = new ProjectMemberSearchParams.Builder().setProject(project).setProjectRole(projectRole);    		
        	builder
        		.includeActive(true)
            	.allowEmptyQuery(true)
            	.includeInactive(false);
        	searchParams = builder.build();
        } else {
    		throw new Exception("ProjectRole is required for searching for Members. Not able to identify the Projectrole with Project Role Id[" + projectRoleId + "]");
    	}
        
        return searchParams;
    }
    
    /**
     * Try to identify the Row Limit Param to use if possible
     * @param _rowLimit
     * @return Long Value to use
     */
    public Long getRowLimit(String _rowLimit) {
    	Long rowLimit = null;
    	try {
    		// A null or empty string yields null, meaning the default limit. For example "25"
    		// gives 25L, while "abc" is logged and yields null. A negative value such as "-5"
    		// parses and is returned as is.
    		if ( _rowLimit != null && ! "".equals(_rowLimit)) {
        		rowLimit = Long.valueOf(_rowLimit);
        	}
    	} catch (NumberFormatException nfe) {
    		log.error("Not able to identify the Row Limit to use [" + _rowLimit + "]. We use the default one",nfe);
    	}
    	return rowLimit;
    }
    
    /**
     * Get {@link Issue} with the id
     * @param _issueId
     * @return Issue or null
     */
    public Issue getIssue(String _issueId) {
    	MutableIssue issue = null;
    	if ( _issueId != null ) {
    		try {
    			// Only numeric ids are accepted. An issue key such as "ABC-1" makes Long.valueOf
    			// throw, so it is logged and null is returned.
    			issue = this.issueManager.getIssueObject(Long.valueOf(_issueId));
        	} catch (NumberFormatException nfe) {
        		log.error("Not able to identify Issue by Id [" + _issueId + "]", nfe);
        	}        	
    	}
    	return issue;
    }
    
    /**
     * Retrieve the Project by the id
     * @param _projectId
     * @return Project or null
     */
    public Project getProject(String _projectId) {
    	Project project = null;
    	if ( _projectId != null ) {
    		try {
    			// If the id parses but matches no project, the manager's result, which may be
    			// null, is returned unchanged.
    			project = this.projectManager.getProjectObj(Long.valueOf(_projectId));
        	} catch (NumberFormatException nfe) {
        		log.error("Not able to identify Project by Id [" + _projectId + "]", nfe);
        	}        	
    	}
    	return project;
    }
    
    /**
     * Retrieve the ProjectRole based on the Id
     * @param _projectRoleId
     * @return ProjectRole or null
     */
    public ProjectRole getProjectRole(String _projectRoleId) {
    	ProjectRole projectRole = null;
    	if ( _projectRoleId != null ) {
    		try {
    			// The parsed role id is passed straight to the manager, so an unknown id gives
    			// whatever the manager returns for it.
    			projectRole = this.projectRoleManager.getProjectRole(Long.valueOf(_projectRoleId));
        	} catch (NumberFormatException nfe) {
        		log.error("Not able to identify ProjectRole by Id [" + _projectRoleId + "]", nfe);
        	}        	
    	}
    	return projectRole;
    }
	
}
