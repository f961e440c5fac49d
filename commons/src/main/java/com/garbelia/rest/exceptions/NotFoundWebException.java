/*
 * Exception that ends a REST call with a 404 response whose body is an error collection. The
 * response is marked never to be cached. Constructors taking a cause keep it as the exception's
 * cause.
 */
package com.garbelia.rest.exceptions;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

public class NotFoundWebException extends WebApplicationException {

	private static final long serialVersionUID = 1L;

	public NotFoundWebException() {
		this(ErrorCollection.of());
	}

	public NotFoundWebException(final Throwable cause) {
		// The cause is kept for logging, while the body stays an empty error collection.
		super(cause, createResponse(ErrorCollection.of()));
	}

	public NotFoundWebException(final ErrorCollection errors) {
		super(createResponse(errors));
	}

	public NotFoundWebException(final Throwable cause, final ErrorCollection errors) {
		super(cause, createResponse(errors));
	}

	private static Response createResponse(final ErrorCollection errors) {

		return Response.status(Response.Status.NOT_FOUND).entity(errors)
				.cacheControl(CacheControl.never()).build();
	}
}
