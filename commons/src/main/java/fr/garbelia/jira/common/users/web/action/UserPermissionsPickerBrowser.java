/*
 * Web action for a user picker whose candidates are limited by project permissions, built on
 * Jira's UserPickerBrowser. The framework binds the form parameters customFieldId, permissionIds,
 * projectId and issueId through setters. getFilter then copies them into a
 * UserPermissionsPickerFilter, which is cached in the web session under
 * USER_PERMISSIONS_PICKER_FILTER and reused across requests until resetPager clears it. The search
 * service the filter uses comes from the OSGi container, both for the parent constructor and for
 * this class's own field.
 */
package fr.garbelia.jira.common.users.web.action;

import com.atlassian.annotations.security.LicensedOnly;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigManager;
import com.atlassian.jira.plugin.webresource.JiraWebResourceManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserFilterManager;
import com.atlassian.jira.util.EmailFormatter;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.web.action.admin.user.UserPickerBrowser;
import com.atlassian.jira.web.bean.UserPickerFilter;

import fr.garbelia.jira.common.users.bc.user.search.UserByPermissionsPickerSearchService;
import fr.garbelia.jira.common.users.web.bean.UserPermissionsPickerFilter;

import java.util.Collection;

import webwork.action.ActionContext;

@LicensedOnly
public class UserPermissionsPickerBrowser extends UserPickerBrowser {

   private static final long serialVersionUID = 1L;
   /**
    * Session key for the cached filter: getFilter reads and writes it and resetPager clears it, so
    * all of them rely on this one string.
    */
   public static final String USER_PERMISSIONS_PICKER_FILTER = "jira.userpermissionspicker.filter";
   /**
    * Looked up from OSGi rather than injected, and passed to every filter that getFilter creates.
    */
   protected UserByPermissionsPickerSearchService userByPermissionsPickerSearchService;
   private final EmailFormatter emailFormatter;
   private final FieldConfigManager fieldConfigManager;
   private final GroupManager groupManager;
   private final PermissionManager permissionManager;
   private final UserFilterManager userFilterManager;
   private final ApplicationProperties applicationProperties;

   // Form elements
   protected String customFieldId; 
   protected String permissionIds;
   protected Long projectId; 
   protected Long issueId; 
   protected Collection groups;
   
   public UserPermissionsPickerBrowser(EmailFormatter emailFormatter,
           FieldConfigManager fieldConfigManager,
           GroupManager groupManager,
           PermissionManager permissionManager,
           UserFilterManager userFilterManager,
           JiraWebResourceManager jiraWebResourceManager,
           ApplicationProperties _applicationProperties){
	   // The lookup is a static method because arguments to super(...) cannot use instance
	   // members. It runs a second time below to fill the field, so the parent and this class each
	   // hold the result of a separate lookup.
	   super(emailFormatter, fieldConfigManager, groupManager, permissionManager, userFilterManager, getUserByPermissionsPickerSearchService(), jiraWebResourceManager, _applicationProperties);
	   this.emailFormatter = emailFormatter;
	   this.fieldConfigManager = fieldConfigManager;
	   this.groupManager = groupManager;
	   this.permissionManager = permissionManager;
	   this.userFilterManager = userFilterManager;
	   this.userByPermissionsPickerSearchService = getUserByPermissionsPickerSearchService();
	   this.applicationProperties = _applicationProperties;
   }

   /**
    * Returns whichever UserByPermissionsPickerSearchService the OSGi container exposes.
    */
   public static UserByPermissionsPickerSearchService getUserByPermissionsPickerSearchService() {
       return ComponentAccessor.getOSGiComponentInstanceOfType(UserByPermissionsPickerSearchService.class);
   }   
	
    /**
     * These three overrides only add the XSRF-check and GET/POST method annotations; all behaviour
     * comes from UserPickerBrowser.
     */
    @Override
    @RequiresXsrfCheck
    @SupportedMethods({RequestMethod.GET, RequestMethod.POST})
    public String doDefault() throws Exception
    {
    	return super.doDefault();
    }

    @Override
    @RequiresXsrfCheck
    @SupportedMethods({RequestMethod.GET, RequestMethod.POST})
    protected void doValidation()
    {
    	super.doValidation();
    }
    
    @Override
    @RequiresXsrfCheck
    @SupportedMethods({RequestMethod.GET, RequestMethod.POST})
    public String doExecute() throws Exception
    {
    	return super.doExecute();
    }

	/**
	 * Clearing the session entry makes the next getFilter call build a fresh filter, with a fresh
	 * service context, instead of reusing the cached one.
	 */
	public void resetPager()
	{
		ActionContext.getSession().put(USER_PERMISSIONS_PICKER_FILTER,null);
	}
	
	   /**
	    * A new filter is built and stored only when the session holds none. In both branches the
	    * four ids are copied from the current request's fields, so a cached filter follows the
	    * latest parameters. Its service context, however, is fixed when the filter is first built
	    * and is not replaced on reuse. Example: after a request with projectId 10, a later request
	    * with projectId 20 updates the same cached filter to 20.
	    */
	   public UserPickerFilter getFilter()
	   {
	       UserPermissionsPickerFilter filter = (UserPermissionsPickerFilter) ActionContext.getSession().get(USER_PERMISSIONS_PICKER_FILTER);

	       if (filter == null)
	       {
	           filter = new UserPermissionsPickerFilter(fieldConfigManager, getContext(),permissionManager,userFilterManager , userByPermissionsPickerSearchService,applicationProperties);
	           filter.setPermissionIds(getPermissionIds());
	           filter.setCustomFieldId(customFieldId);
	           filter.setIssueId(issueId);
	           filter.setProjectId(projectId);
	           
	           ActionContext.getSession().put(USER_PERMISSIONS_PICKER_FILTER, filter);
	       } else {
	           filter.setPermissionIds(getPermissionIds());
	           filter.setCustomFieldId(customFieldId);
	           filter.setIssueId(issueId);
	           filter.setProjectId(projectId);
	
	       }
	       return filter;
	   }
	   
	   /**
	    * Builds a new context on each call, holding the logged-in user and an empty error
	    * collection, so errors are not shared between calls.
	    */
	   protected JiraServiceContext getContext()
	   {
	       ApplicationUser user = getLoggedInUser();
	       ErrorCollection errorCollection = new SimpleErrorCollection();
	
	       return new JiraServiceContextImpl(user, errorCollection);
	   }

	/**
	 * Accessors for the form fields, set by the framework from request parameters and read by
	 * getFilter.
	 */
	public String getPermissionIds(){
		return permissionIds;
	}
	
	public void setPermissionIds(String permissionIds) {
		this.permissionIds = permissionIds;
	}

	public Long getIssueId() {
		return issueId;
	}

	public void setIssueId(Long issueId) {
		this.issueId = issueId;
	}
	
	public Long getProjectId() {
		return projectId;
	}

	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}

	public String getCustomFieldId() {
		return customFieldId;
	}

	public void setCustomFieldId(String customFieldId) {
		this.customFieldId = customFieldId;
	}
}
