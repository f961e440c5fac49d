package fr.garbelia.jira.apm.api.exceptions;

/**
 * The Class LicenseCheckException.
 */
public class LicenseCheckException extends Exception {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new license check exception.
     * @param _message the message
     * @param _cause the cause of the exception
     */
    public LicenseCheckException(String _message, Throwable _cause) {
        // Keeping the cause lets checkLicenseAgainstBuild wrap an unexpected error while the
        // original stays reachable through getCause().
        super(_message, _cause);
    }

    /**
     * Instantiates a new license check exception.
     * @param _message the message
     */
    public LicenseCheckException(String _message) {
        super(_message);
    }
}
