/*
 * Exception carrying an optional Jira ErrorCollection beside the usual message and cause. The
 * collection can be given at construction or set later, and it is created empty on first read when
 * absent. toString appends its messages and field errors line by line.
 */
package fr.garbelia.jira.apm.json.exception;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.util.Map;

public class MapperException extends Exception {

	private static final long serialVersionUID = 1L;

	private ErrorCollection errorCollection;

	public MapperException() {
		super();
	}

	public MapperException(String _message, Throwable _cause,
			boolean _enableSuppression, boolean _writableStackTrace) {
		super(_message, _cause, _enableSuppression, _writableStackTrace);
	}

	public MapperException(String _message, Throwable _cause) {
		super(_message, _cause);
	}

	public MapperException(String _message) {
		super(_message);
	}
	
	public MapperException(final String _message, ErrorCollection _errorCollection) {
		super(_message);
		this.errorCollection = _errorCollection;
	}

	public MapperException(Throwable _cause) {
		super(_cause);
	}
	
	/**
	 * Returns this, so a collection can be attached inside the throw expression itself.
	 */
	public MapperException setErrorCollection(ErrorCollection _errorCollection) {
		this.errorCollection = _errorCollection;
		return this;
	}
	
	public ErrorCollection getErrorCollection() {
		// Lazily creates an empty collection so callers never get null; the created collection is
		// kept for later calls.
		if (errorCollection == null) {
			errorCollection = new SimpleErrorCollection();
		}
		return errorCollection;
	}
	
	@Override
	public String toString() {
		StringBuffer msg = new StringBuffer();
		
		msg.append(super.toString()).append("\n");
		if (errorCollection != null) {
			if (errorCollection.getErrorMessages() != null) {
				for (String message : errorCollection.getErrorMessages()) {
					msg.append(message).append("\n");
				}
			}
			
			if (errorCollection.getErrors() != null) {
				// Each field error prints as key:value, e.g. summary:required.
				for (Map.Entry<String, String> error : errorCollection.getErrors().entrySet() ) {
					msg.append(error.getKey()).append(":").append(error.getValue()).append("\n");
				}
			}
		}
		
		return msg.toString();
	}

}
