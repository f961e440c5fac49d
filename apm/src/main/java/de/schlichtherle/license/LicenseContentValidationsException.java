/*
 * Exception that collects message keys into two lists, each created on first use. Each key given
 * to addRootCause goes to the warnings when the caller's warning list contains it and to the
 * errors otherwise. getLocalizedMessage lists both groups under headings and resolves each key
 * through Resources.getString, so it reports the collected keys rather than any message passed to
 * a constructor.
 */
package de.schlichtherle.license;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LicenseContentValidationsException extends Exception {

	private static final long serialVersionUID = 1L;

	private List errorMessages;

	private List warningMessages;

	public LicenseContentValidationsException(String msg) {
		super(msg);
	}

	public LicenseContentValidationsException() {
	}

	public LicenseContentValidationsException(String message, Throwable cause) {
		super(message, cause);
	}

	public LicenseContentValidationsException(Throwable cause) {
		super(cause);
	}

	@Override
	public String getLocalizedMessage() {
		final StringBuffer localizedMessage = new StringBuffer();
		localizedMessage.append("Error Messages :\n");
		buildLocalizedMessage(localizedMessage, getErrorMessages());
		localizedMessage.append("Warning Messages :\n");
		buildLocalizedMessage(localizedMessage, getWarningMessages());
		return localizedMessage.toString();
	}

	/**
	 * Every element must be a String, or the cast throws ClassCastException. Each resolved key is
	 * written on its own line, ending in a newline.
	 */
	protected void buildLocalizedMessage(final StringBuffer _localizedMessage, final List _messages) {

		for (final Iterator iterator = _messages.iterator(); iterator.hasNext();) {
			final String message = (String) iterator.next();
			_localizedMessage.append(Resources.getString(message)).append("\n");
		}
	}

	/**
	 * The test uses contains, which compares with equals. A key found in _warningCause becomes a
	 * warning and any other key becomes an error. Duplicate keys are added again.
	 */
	public void addRootCause(String _message, final List _warningCause) {
		if (_warningCause.contains(_message)) {
			getWarningMessages().add(_message);
		}
		else {
			getErrorMessages().add(_message);
		}
	}

	/**
	 * The list is created on first call, so getLocalizedMessage never sees null and callers may
	 * add to the returned list directly.
	 */
	public List getErrorMessages() {
		if (errorMessages == null) {
			errorMessages = new LinkedList();
		}
		return errorMessages;
	}

	public List getWarningMessages() {
		if (warningMessages == null) {
			warningMessages = new LinkedList();
		}
		return warningMessages;
	}
}
