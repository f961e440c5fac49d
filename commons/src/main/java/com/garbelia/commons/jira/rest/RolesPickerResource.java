/*
 * Serves project roles to a role picker over REST under roles/picker, as JSON or XML. Three GET
 * endpoints each pick a role collection: every role, the roles that have users on a given project,
 * or the roles on a project that the current user is not an actor of. Each collection passes
 * through getProjectRoles, which pairs each role's name with an encoded HTML snippet from
 * formatRole inside a RolePickerResultsWrapper. Responses carry a no-cache header, and an unknown
 * project id is rejected with NotFoundWebException before any role lookup.
 */
package com.garbelia.commons.jira.rest;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.rest.v1.util.CacheControl;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleActors;
import com.atlassian.jira.security.roles.ProjectRoleComparator;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.garbelia.rest.exceptions.NotFoundWebException;
import com.opensymphony.util.TextUtils;

import fr.garbelia.jira.common.users.bc.user.search.UserByGroupsPickerSearchService;
import fr.garbelia.jira.common.users.bc.user.search.UserByRolesPickerSearchService;
import fr.garbelia.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Resource for obtaining project roles, affected and associated
 *
 */
@Path ("roles/picker")
@AnonymousAllowed
@Produces ( { MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML } )
public class RolesPickerResource
{
    protected static final String PROJECT_ID = "projectId";

    /** Logger */
    private static final Logger log = Logger.getLogger(RolesPickerResource.class);

    /** Authentication context */
    private final JiraAuthenticationContext authContext;
    /** Application properties */
    private final ApplicationProperties applicationProperties;
    /** I18N helper */
    private final I18nHelper i18nHelper;

    // Resolved lazily by getUserByGroupsPickerSearchService rather than injected through the
    // constructor.
    private UserByGroupsPickerSearchService byGroupsPickerService;

    private UserByRolesPickerSearchService byRolesPickerService;

    private ProjectManager projectManager;
    private ProjectRoleManager projectRoleManager;

    /**
     * Roles picker resource constructor
     * @param authContext used to get i18n helper
     * @param i18nBeanFactory used to get i18n helper
     * @param applicationProperties properties of the application
     * @param _projectManager used to retrieve the current project
     * @param _projectRoleManager used to get found roles
     */
    public RolesPickerResource(JiraAuthenticationContext authContext, I18nHelper.BeanFactory i18nBeanFactory, ApplicationProperties applicationProperties, ProjectManager _projectManager, ProjectRoleManager _projectRoleManager)
    {
        this.authContext = authContext;
        this.applicationProperties = applicationProperties;
        this.projectManager = _projectManager;
        this.projectRoleManager = _projectRoleManager;
        // Bound once, to whichever user authContext reports at construction time, not re-resolved
        // on each request.
        i18nHelper = i18nBeanFactory.getInstance(authContext.getUser());
    }

    // Looks the service up in OSGi on the first call and caches it in the field; if the lookup
    // yields null, the next call tries again.
    private UserByGroupsPickerSearchService getUserByGroupsPickerSearchService()
    {
        if (byGroupsPickerService == null)
        {
            byGroupsPickerService = ComponentAccessor.getOSGiComponentInstanceOfType(UserByGroupsPickerSearchService.class);
        }
        return byGroupsPickerService;
    }

    private UserByRolesPickerSearchService getUserByRolesPickerSearchService()
    {
        if (byRolesPickerService == null)
        {
            byRolesPickerService = ComponentAccessor.getOSGiComponentInstanceOfType(UserByRolesPickerSearchService.class);
        }
        return byRolesPickerService;
    }

    /**
     * Returns all project roles
     * @return projects roles wrapper
     */
    @GET
    public Response getProjectRolesResponse()
    {
        // Every role known to the manager, with no project filtering, in the order the manager
        // returns them.
        Collection<ProjectRole> projectRoles = projectRoleManager.getProjectRoles();

        // NO_CACHE makes clients fetch the list again each time instead of reusing a stored copy.
        return Response.ok(getProjectRoles(projectRoles)).cacheControl(CacheControl.NO_CACHE).build();
    }

    /**
     * Returns the affected roles on the project
     * @param projectId identifier of the project
     * @return project roles wrapper
     */
    @GET
    @Path("affected/{projectId}")
    public Response getAffectedProjectRolesResponse(@PathParam("projectId") Long projectId)
    {
        Project project = projectManager.getProjectObj(projectId);
        // Checked before any role lookup, so an id such as 10000 with no matching project fails
        // with the message "[10000] is an unknown project".
        if (project == null)
        {
            throw new NotFoundWebException(ErrorCollection.of("[" + projectId + "] is an unknown project"));
        }

        Collection<ProjectRole> projectRoles = getAffectedProjectRoles(project);

        return Response.ok(getProjectRoles(projectRoles)).cacheControl(CacheControl.NO_CACHE).build();
    }

    // Returns the roles on the project that the current user is not an actor of, sorted; an
    // unknown project id is rejected the same way as in the affected endpoint.
    @GET
    @Path("associated/{projectId}")
    public Response getAssociatedProjectRolesResponse(@PathParam("projectId") Long projectId)
    {
        Project project = projectManager.getProjectObj(projectId);
        if (project == null)
        {
            throw new NotFoundWebException(ErrorCollection.of("[" + projectId + "] is an unknown project"));
        }

        // The current user comes from the authentication context at request time, unlike the i18n
        // helper, which is fixed in the constructor.
        Collection<ProjectRole> projectRoles = getAssociatedProjectRoles(authContext.getUser(), project);

        return Response.ok(getProjectRoles(projectRoles)).cacheControl(CacheControl.NO_CACHE).build();
    }

    /**
     * Create a project roles wrapper from a collection of project roles
     * @param projectRoles that will be used for the wrapper
     * @return a project roles wrapper
     */
    public RolePickerResultsWrapper getProjectRoles(Collection<ProjectRole> projectRoles)
    {
        // With an empty collection no role is added, so the wrapper's list stays null rather than
        // becoming an empty list.
        RolePickerResultsWrapper results = new RolePickerResultsWrapper();
        for (ProjectRole projectRole : projectRoles)
        {
            // Details are always requested here, so each snippet includes the role description
            // after the name.
            String html = formatRole(projectRole, true);
            results.addUser(new RolePickerRole(projectRole.getName(), html));
        }

        return results;
    }

    /**
     * Returns the project roles that have users on a project
     * @param project project concerned by the search
     * @return projects roles found
     */
    public Collection<ProjectRole> getAffectedProjectRoles(Project project)
    {
        // The TreeSet sorts by ProjectRoleComparator and keeps only one of any roles that the
        // comparator treats as equal.
        Collection<ProjectRole> affectedProjectRoles = new TreeSet<ProjectRole>(ProjectRoleComparator.COMPARATOR);
        Collection<ProjectRole> allProjectRoles = projectRoleManager.getProjectRoles();
        for (Iterator<ProjectRole> iterator = allProjectRoles.iterator(); iterator.hasNext();)
        {
            ProjectRole projectRole = iterator.next();
            ProjectRoleActors projectRoleActors = projectRoleManager.getProjectRoleActors(projectRole, project);
            // A role counts as affected when its actors on this project yield at least one user;
            // roles with none are left out.
            if (!projectRoleActors.getUsers().isEmpty())
            {
                affectedProjectRoles.add(projectRole);
            }
        }

        return affectedProjectRoles;
    }

    /**
     * Returns the project roles of a project that the user is not an actor of
     * @param user used in the search
     * @param project project concerned by the search
     * @return project roles found
     */
    public Collection<ProjectRole> getAssociatedProjectRoles(ApplicationUser user, Project project)
    {
        Collection<ProjectRole> associatedProjectRoles = new TreeSet<ProjectRole>(ProjectRoleComparator.COMPARATOR);
        Collection<ProjectRole> allProjectRoles = projectRoleManager.getProjectRoles();
        for (Iterator<ProjectRole> iterator = allProjectRoles.iterator(); iterator.hasNext();)
        {
            ProjectRole projectRole = iterator.next();
            ProjectRoleActors projectRoleActors = projectRoleManager.getProjectRoleActors(projectRole, project);
            // The filter is inverted: roles are kept when the user is not among their actors on
            // this project.
            if (!projectRoleActors.contains(user))
            {
                associatedProjectRoles.add(projectRole);
            }
        }

        return associatedProjectRoles;
    }

    // Builds an id attribute padded with spaces on both sides, so it can sit between other
    // attributes; for fieldName "", type "i" and field "Dev" it gives ` id="_i_Dev" `.
    private String getElementId(String fieldName, String type, String field)
    {
        return " id=\"" + fieldName + "_" + type + "_" + field + "\" ";
    }

    private String formatRole(ProjectRole projectRole, boolean canShowDetails)
    {
        // The name is encoded before use in both the id attribute and the visible text, so markup
        // characters in a role name show as text.
        String roleName = TextUtils.htmlEncode(projectRole.getName());

        StringBuffer sb = new StringBuffer();
        sb.append("<div ");
        sb.append(getElementId("", "i", roleName));
        sb.append("class=\"yad\" ");
        sb.append(">");

        sb.append(roleName);

        // For a role named "Dev" described as "Team", the result is `<div  id="_i_Dev" class="yad"
        // >Dev&nbsp;-&nbsp;Team</div>`; without details only the name sits inside the div.
        if (canShowDetails)
        {
            String roleDescription = TextUtils.htmlEncode(projectRole.getDescription());
            sb.append("&nbsp;-&nbsp;");
            sb.append(roleDescription);
        }
        sb.append("</div>");

        return sb.toString();
    }

    /**
     * Structure used for the result
     */
    @XmlRootElement
    public static class RolePickerResultsWrapper
    {
        /**
         * Holds roles despite its name, and is serialized under the element name users.
         */
        @XmlElement
        private List<RolePickerRole> users;

        /**
         * getProjectRoles leaves this null; only the two-argument constructor or setFooter assigns
         * it.
         */
        @XmlElement
        private String footer;

        /**
         * The no-argument constructor lets getProjectRoles start from an empty wrapper and gives
         * JAXB a way to instantiate the class.
         */
        private RolePickerResultsWrapper() { }

        public RolePickerResultsWrapper(List<RolePickerRole> roles, String footer)
        {
            // The given list is stored as is, so later addUser calls append to the caller's list.
            this.users = roles;
            this.footer = footer;
        }

        public void addUser(RolePickerRole role)
        {
            // The list is created on the first addition, which is why a wrapper that never gets a
            // role keeps a null list.
            if (users == null)
            {
                users = new ArrayList<RolePickerRole>();
            }

            users.add(role);
        }

        public void setFooter(String footer)
        {
            this.footer = footer;
        }
    }

    /**
     * Structured used by RolePickerResultsWrapper for each project role found
     */
    @XmlRootElement
    public static class RolePickerRole
    {
        @XmlElement
        private String name;

        /**
         * An HTML-encoded fragment built by formatRole, while name holds the raw, unencoded role
         * name.
         */
        @XmlElement
        private String html;

        /**
         * The no-argument constructor is needed by JAXB; code outside this class builds instances
         * with the two-argument constructor.
         */
        private RolePickerRole() { }

        public RolePickerRole(String name, String html)
        {
            this.name = name;
            this.html = html;
        }
    }
}
