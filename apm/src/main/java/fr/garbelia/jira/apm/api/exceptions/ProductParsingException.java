package fr.garbelia.jira.apm.api.exceptions;

/**
 * Checked exception, so every method declaring it forces callers to handle or rethrow a product
 * parsing failure.
 */
public class ProductParsingException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new product parsing exception.
     *
     */
    public ProductParsingException() {
        super();
    }

    /**
     * Instantiates a new product parsing exception.
     *
     * @param _message the message
     * @param _cause the cause
     */
    public ProductParsingException(String _message, Throwable _cause) {
        super(_message, _cause);
    }

    /**
     * Instantiates a new product parsing exception.
     *
     * @param _message the message
     */
    public ProductParsingException(String _message) {
        super(_message);
    }

    /**
     * Instantiates a new product parsing exception.
     *
     * @param _cause the cause
     */
    public ProductParsingException(Throwable _cause) {
        // The message defaults to the cause's toString(), or null when the cause is null.
        super(_cause);
    }
}
