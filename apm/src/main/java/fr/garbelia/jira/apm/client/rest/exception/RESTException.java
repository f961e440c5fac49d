/*
 * JAX-RS exception whose response carries an error collection with never-cache control. The status
 * is 400 Bad Request unless one is given.
 */
package fr.garbelia.jira.apm.client.rest.exception;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

public class RESTException extends WebApplicationException {
    private static final long serialVersionUID = 1L;

    private static final Response.Status DEFAULT_STATUS = Response.Status.BAD_REQUEST;

    public RESTException() {
        this(DEFAULT_STATUS, ErrorCollection.of());
    }

    /**
     * Takes the status from the collection itself: a collection carrying 403 answers 403, and one
     * with no status answers 400.
     */
    public RESTException(final ErrorCollection errors) {
        super(createResponse(errors));
    }

    public RESTException(final Response.Status status, final String... errorMessages) {
        this(status, ErrorCollection.of(errorMessages));
    }

    public RESTException(final Response.Status status, final ErrorCollection errors) {
        super(createResponse(status.getStatusCode(), errors));
    }

    /**
     * Unlike the other constructors, this one hands the status straight to
     * WebApplicationException. The response therefore gets no error entity and no cache-control
     * setting here.
     */
    public RESTException(final Response.Status status, final Throwable cause) {
        super(cause, status);
    }

    private static Response createResponse(final ErrorCollection errors) {

        final int statusCode = errors.getStatus() == null ? DEFAULT_STATUS.getStatusCode() : errors.getStatus();
        return createResponse(statusCode, errors);

    }

    private static Response createResponse(final int status, final ErrorCollection errors) {
        return Response.status(status).entity(errors).cacheControl(CacheControl.never()).build();
    }
}
