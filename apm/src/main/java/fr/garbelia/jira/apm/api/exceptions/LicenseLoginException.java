package fr.garbelia.jira.apm.api.exceptions;

/**
 * The Class LicenseLoginException.
 */
public class LicenseLoginException extends Exception {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new license login exception.
     */
    public LicenseLoginException() {
        // Passes nothing up, so both the message and the cause stay null; callers that log
        // getMessage() get nothing useful from this form.
        super();
    }

    /**
     * Instantiates a new license login exception.
     * @param _message the mesage
     * @param _cause the cause of the exception
     */
    public LicenseLoginException(String _message, Throwable _cause) {
        super(_message, _cause);
    }

    /**
     * Instantiates a new license login exception.
     * @param _message the message
     */
    public LicenseLoginException(String _message) {
        super(_message);
    }

    /**
     * Instantiates a new license login exception.
     * @param _cause the cause of the exception
     */
    public LicenseLoginException(Throwable _cause) {
        // The message defaults to the cause's toString(), or null when the cause is null.
        super(_cause);
    }
}
