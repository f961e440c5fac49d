/*
 * Exception that ends a REST call with a 401 response whose body is the given error collection.
 * The response is marked never to be cached.
 */
package com.garbelia.rest.exceptions;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

public class NotAuthorisedWebException extends WebApplicationException {

	private static final long serialVersionUID = 1L;

	public NotAuthorisedWebException() {
		// With no errors given, the body is an empty error collection.
		this(ErrorCollection.of());
	}

	public NotAuthorisedWebException(final ErrorCollection errors) {
		super(createResponse(errors));
	}

	private static Response createResponse(final ErrorCollection errors) {

		return Response.status(Response.Status.UNAUTHORIZED).entity(errors)
				.cacheControl(CacheControl.never()).build();
	}
}
