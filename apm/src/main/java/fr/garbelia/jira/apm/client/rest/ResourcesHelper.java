/*
 * Guards used by REST resources: each resolves the current user, a project or an admin right from
 * Jira and throws, with a message translated for the current user, when the check fails. The two
 * administrator asserts call assertUserLogin first, so an anonymous request fails with the login
 * message before any permission check. A logged-in user lacking the permission gets a message
 * filled with their key and display name. A missing project gives a RESTException with status 400.
 */
package fr.garbelia.jira.apm.client.rest;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import fr.garbelia.jira.apm.client.rest.exception.NotAuthorisedWebException;
import fr.garbelia.jira.apm.client.rest.exception.RESTException;

import jakarta.ws.rs.core.Response;

import javax.annotation.Nullable;

public class ResourcesHelper {

    private final ProjectManager projectManager;

    private final JiraAuthenticationContext authContext;

    private final GlobalPermissionManager globalPermissionManager;


    public ResourcesHelper(
            final JiraAuthenticationContext _authContext,
            final ProjectManager _projectManager,
            final GlobalPermissionManager _globalPermissionManager ){

        this.authContext = _authContext;
        this.projectManager = _projectManager;
        this.globalPermissionManager = _globalPermissionManager;
    }


    /**
     * Helper taken from the authentication context, so messages follow the current request's user.
     */
    public I18nHelper getI18nBean(){
        return authContext.getI18nHelper();
    }
    
    public ApplicationUser assertUserLogin(){
        ApplicationUser user = authContext.getLoggedInUser();
        // No logged-in user; the exception aborts the calling resource method.
        if(user == null){
            ErrorCollection errors = ErrorCollection.of(this.getI18nBean().getText("apm.admin.msg.error.login.required"));
            throw new NotAuthorisedWebException(errors);
        }
        return user;
    }

    public Project assertProject( final String _projectKey ){
        // A null project means no project has that key, which is put into the message.
        Project project = this.projectManager.getProjectObjByKey(_projectKey);
        if(project == null){
            ErrorCollection errors = ErrorCollection.of(this.getI18nBean().getText("apm.admin.msg.error.project.not.exists", _projectKey));
            throw new RESTException(Response.Status.BAD_REQUEST, errors);
        }

        return project;
    }

    public void assertAdministrator(){
        final ApplicationUser loggedApplicationUser = this.assertUserLogin();

        // Checks the ADMINISTER global permission; assertSystemAdministrator checks SYSTEM_ADMIN
        // instead.
        final boolean isAdministrator = this.isAdministrator(loggedApplicationUser);

        if(!isAdministrator){
            final ErrorCollection errors = ErrorCollection.of(this.getI18nBean().getText("apm.admin.msg.error.administrator.required",
                                                                                         loggedApplicationUser.getKey(),
                                                                                         loggedApplicationUser.getDisplayName()));
            throw new NotAuthorisedWebException(errors);
        }
    }

    public void assertSystemAdministrator() {
        final ApplicationUser loggedApplicationUser = this.assertUserLogin();
        final boolean isSystemAdministrator = this.isSystemAdministrator(loggedApplicationUser);

        if (!isSystemAdministrator) {
            final ErrorCollection errors = ErrorCollection.of(this.getI18nBean().getText("apm.admin.msg.error.sysadministrator.required",
                                                                                         loggedApplicationUser.getKey(),
                                                                                         loggedApplicationUser.getDisplayName()));
            throw new NotAuthorisedWebException(errors);
        }
    }


    /**
     * Accepts null and hands it straight to the permission manager, so these can be called without
     * asserting a login first.
     */
    public boolean isAdministrator( @Nullable final ApplicationUser user){
        return this.globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user);
    }

    public boolean isSystemAdministrator( @Nullable final ApplicationUser user ){
        return this.globalPermissionManager.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, user);
    }
}
