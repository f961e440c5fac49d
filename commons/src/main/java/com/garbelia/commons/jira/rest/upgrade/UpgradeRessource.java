/*
 * Exposes a POST endpoint that runs one plugin upgrade task on demand and returns a bean
 * describing it. The handler first requires the global administer permission, then resolves the
 * task from a plugin key and a module key through the plugin accessor, creates the module class
 * with the plugin's injector, and runs it through doUpgrade. Lookup errors and upgrade failures
 * both become 400 responses carrying the exception message, and no error response may be cached. A
 * second lookup by class name is also declared: it tries the plugin's class loader first and then
 * the host container.
 */
package com.garbelia.commons.jira.rest.upgrade;

import com.garbelia.commons.component.ComponentManagerProxy;
import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.plugin.PluginInjector;
import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.upgrade.UpgradeTask;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;

import fr.garbelia.logger.Logger;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Rest class to Execute Upgrade Task
 * 
 * <p>By using the execute information, we should be able to load the class 
 * from the upgrade task and execute it 
 * </p>
 * <p>It changes data, so it answers a POST of a logged-in Jira administrator only.</p>
 */
@Path("upgrade")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class UpgradeRessource {

	/**
	 * Names of the query parameters; the first two are bound by performUpgradeTask.
	 */
	protected static final String PLUGIN_KEY = "pluginKey";
	protected static final String MODULE_KEY = "moduleKey";
	protected static final String UPGRADE_CLASS_NAME = "upgradeClassName";
	
	private static final Logger log = Logger.getLogger(UpgradeRessource.class);
	
	/**
	 * Retrieve the value and perform the upgrade
	 *
	 * @param _pluginKey
	 * @param _moduleKey
	 * @param _request
	 * @return
	 */
	@POST
	@Path("task")
	public Response performUpgradeTask(
			@QueryParam(PLUGIN_KEY) String _pluginKey, 
			@QueryParam(MODULE_KEY) String _moduleKey, 
			@Context HttpServletRequest _request) {
		
		UpgradeTaskBean upgradeTaskBean = null;
		ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
		// The status depends on the caller: with no logged-in user the answer is 401, while a
		// logged-in user without the administer permission gets 403.
		if (!ComponentAccessor.getComponent(GlobalPermissionManager.class).hasPermission(GlobalPermissionKey.ADMINISTER, user)) {
			return Response.status(user == null ? Response.Status.UNAUTHORIZED : Response.Status.FORBIDDEN)
					.entity(ErrorCollection.of("Upgrade Tasks are run by Jira administrators only")).cacheControl(CacheControl.never()).build();
		}
		try {
			// An unknown plugin key throws and ends in the catch below as a 400. A known plugin
			// with no module under the given key returns null, which is answered here.
			UpgradeTask upgradeTask = this.getUpgradeTask(_pluginKey,_moduleKey);
			if (upgradeTask == null) {
				return Response.status(Response.Status.BAD_REQUEST).entity(ErrorCollection.of("[" + _pluginKey + "." + _moduleKey + "] is an unknown Upgrade Task"))
						.cacheControl(CacheControl.never()).build();
			}
			
			// doUpgrade logs and rethrows, so a failing task also ends as a 400 with its own
			// message. The bean is built only after the task has finished without error.
			this.doUpgrade(upgradeTask);
			upgradeTaskBean = new UpgradeTaskBean(upgradeTask);
			
		} catch (Exception e) {
			return Response.status(Response.Status.BAD_REQUEST).entity(ErrorCollection.of(e.getLocalizedMessage()))
					.cacheControl(CacheControl.never()).build();
		}

		// The success path uses the v1 CacheControl.NO_CACHE constant, not CacheControl.never() as
		// the error paths do.
		return Response.ok(upgradeTaskBean).cacheControl(com.atlassian.jira.rest.v1.util.CacheControl.NO_CACHE).build();
	}
	
	/**
	 * 
	 * @param _pluginKey
	 * @param _moduleKey
	 * @return UpgradeTask
	 * @throws Exception 
	 */
	private UpgradeTask getUpgradeTask(String _pluginKey,String _moduleKey) throws Exception {
		Plugin plugin = ComponentAccessor.getPluginAccessor().getPlugin(_pluginKey);
		if ( plugin == null ) {
			throw new Exception("[" + _pluginKey + "] is an unknown plugin");
		}
		ModuleDescriptor<?> moduleDescriptor = plugin.getModuleDescriptor(_moduleKey);
		if (moduleDescriptor == null) {
			return null;
		}
		// If the module class does not implement UpgradeTask, this cast throws ClassCastException,
		// which the caller's catch turns into a 400.
		return (UpgradeTask) PluginInjector.newInstance(moduleDescriptor.getModuleClass(), plugin);
	}
	
	/**
	 * Get Upgrade Task 
	 * @param _upgradeClassName
	 * @param plugin
	 * @return
	 * @throws Exception 
	 */
    private UpgradeTask getUpgradeTask(String _upgradeClassName, Plugin plugin) throws Exception {
        Class<?> upgradeTaskClass = null;
        UpgradeTask upgradeTask = null;
        
        // Let's try with the Plugin
        log.info("Loading [" + _upgradeClassName + "] ...");
        // A class found through the plugin is created with the plugin's injector, so its
        // dependencies come from the plugin.
        upgradeTaskClass = plugin.loadClass(_upgradeClassName, this.getClass());
        if (upgradeTaskClass != null) upgradeTask = (UpgradeTask) PluginInjector.newInstance(upgradeTaskClass, plugin);

        // If no task came from the plugin, the class is loaded relative to this class and built by
        // ComponentManagerProxy with an empty argument list.
        if (upgradeTask == null) {
                         
            // Try with hostContainer
        	final Class<UpgradeTask> upgradeClass = ClassLoaderUtils.loadClass(_upgradeClassName, this.getClass());
            upgradeTask = ComponentManagerProxy.loadComponent(upgradeClass, Collections.emptyList());
        }
        
        return upgradeTask;
    }
    
    /**
     * And then, we Doing the Upgrade 
     * @param _upgradeTask
     * @throws Exception 
     */
    private void doUpgrade(UpgradeTask _upgradeTask) throws Exception {
    	try {
	        log.info("Starting Upgrade for [" + _upgradeTask.getClass() + "] ...");
	        // The task runs with the flag set to false, synchronously inside the request thread.
	        _upgradeTask.doUpgrade(false);
	        log.info("Upgrade for [" + _upgradeTask.getClass() + "] ended ...");
    	} catch (Exception e) {
    		log.error("Upgrade for [" + _upgradeTask.getClass() + "] failed ...", e);
    		// The exception is rethrown after logging so the REST handler can report it to the
    		// client.
    		throw e;
    	}
    }
}
