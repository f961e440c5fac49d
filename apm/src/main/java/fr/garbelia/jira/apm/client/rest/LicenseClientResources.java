/*
 * REST endpoint that registers a license key through POST /licenses/register, reading and writing
 * JSON. The caller must be a Jira administrator; ResourcesHelper throws otherwise, ending the
 * request before any registration. The bean's license manager key and license key go to
 * ClientLicenseManager, whose result picks the reply: 400 with its error collection, or 200 with
 * the registered license details, both marked not to be cached.
 */
package fr.garbelia.jira.apm.client.rest;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import fr.garbelia.jira.apm.client.bc.ClientLicenseManager;
import fr.garbelia.jira.apm.client.bc.EntityResultManager;
import fr.garbelia.jira.apm.client.license.LicenseDetails;
import fr.garbelia.jira.apm.client.rest.bean.LicenseDetailsBean;
import fr.garbelia.jira.apm.client.rest.bean.LicenseKeyBean;

import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * The implementation of the RESTful resource.
 */
@Path("/licenses")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class LicenseClientResources extends AbstractResource {

    private Logger log = Logger.getLogger(LicenseClientResources.class);

    private final ClientLicenseManager clientLicenseManager;

    @Inject
    public LicenseClientResources(
            ResourcesHelper _resourcesHelper, 
            ClientLicenseManager _clientLicenseManager
    ){
        super(_resourcesHelper);
        this.clientLicenseManager = _clientLicenseManager;
    }


    @POST
    @Path("register")
    public Response registerLicense(
            // TODO Not so sure if that the license key is accepted.
            //      The documentation has no example and only hints reply with basic data types like strings.
            //      Test this one later.
            LicenseKeyBean _licenseKeyBean,
            @Context HttpServletRequest _request,
            @QueryParam("expand") String _expand, 
            @Context UriInfo _uriInfo
    ) {
        
        final BeanFactoryContext context = new BeanFactoryContext( _uriInfo, _expand);
        LicenseKeyBean licenseKeyBean = null;

        // Must precede the registration call: anonymous or non-admin callers get an exception here
        // and never reach the license manager.
        resourcesHelper.assertAdministrator();
        
        // The result holds either the registered LicenseDetails entity or an error collection,
        // told apart by isValid.
        EntityResultManager.EntityResult<LicenseDetails, EntityResultManager.Reason> registerLicenseKeyResult =
                clientLicenseManager.registerLicenseKey(_licenseKeyBean.getLicenseManagerKey(), _licenseKeyBean.getLicenseKey());

        if (! registerLicenseKeyResult.isValid()){
            // Errors are wrapped in the REST ErrorCollection type and sent with a never-cache
            // header.
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(ErrorCollection.of(registerLicenseKeyResult.getErrorCollection()))
                    .cacheControl(CacheControl.never())
                    .build();
        } else {
            // Only the registered details fill the returned bean.
            LicenseDetailsBean licenseDetailsBean = new LicenseDetailsBean(registerLicenseKeyResult.getEntity());
            // TODO Complete the object -> create FactoryBean for LicenseDetails to complete the bean
            //      For instance group, url,...
            return Response.ok(licenseDetailsBean)
                    .cacheControl( com.atlassian.jira.rest.v1.util.CacheControl.NO_CACHE)
                    .build();
        }
        
    }



}
