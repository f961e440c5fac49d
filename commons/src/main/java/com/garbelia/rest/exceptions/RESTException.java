/*
 * Exception that ends a REST call with an error-collection body and a no-cache response,
 * defaulting to 400 Bad Request. The status comes from an explicit argument or from the collection
 * itself.
 */
package com.garbelia.rest.exceptions;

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

    public RESTException(final ErrorCollection errors) {
	super(createResponse(errors));
    }

    /**
     * Each message becomes an entry in a new error collection, sent with the given status.
     */
    public RESTException(final Response.Status status, final String... errorMessages) {
	this(status, ErrorCollection.of(errorMessages));
    }

    public RESTException(final Response.Status status, final ErrorCollection errors) {
	super(createResponse(status.getStatusCode(), errors));
    }

    public RESTException(final Response.Status status, final Throwable cause) {
	// This form builds its response from the status alone, so it carries neither the error body
	// nor the no-cache header.
	super(cause, status);
    }

    private static Response createResponse(final ErrorCollection errors) {

	// A collection with no status of its own falls back to 400; one carrying 403 is answered with
	// 403.
	int statusCode = errors.getStatus() == null ? DEFAULT_STATUS.getStatusCode() : errors.getStatus().intValue();

	return createResponse(statusCode, errors);
    }

    private static Response createResponse(final int status, final ErrorCollection errors) {

	return Response.status(status).entity(errors).cacheControl(CacheControl.never()).build();

    }
}
