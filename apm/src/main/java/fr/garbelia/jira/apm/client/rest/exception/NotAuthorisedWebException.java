/*
 * Builds a 401 Unauthorized response that carries a Jira REST error collection as its entity and
 * is marked never to be cached. It throws that response as a JAX-RS WebApplicationException, so
 * the framework sends it as built.
 */
package fr.garbelia.jira.apm.client.rest.exception;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

/**
 * Exception answered with a 401 Unauthorized response.
 *
 */
public class NotAuthorisedWebException extends WebApplicationException {
    private static final long serialVersionUID = 1L;

    public NotAuthorisedWebException() {
        this(ErrorCollection.of());
    }

    public NotAuthorisedWebException(ErrorCollection errors) {
        super(createResponse(errors));
    }

    private static Response createResponse(ErrorCollection errors) {
        return Response.status(Response.Status.UNAUTHORIZED).entity(errors).cacheControl(CacheControl.never()).build();
    }
}
