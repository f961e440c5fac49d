package fr.garbelia.logger;

/**
 * The plug-ins' logger: a thin wrapper over a log4j logger.
 */
public class Logger {

	private final org.apache.log4j.Logger logger;

	private Logger(org.apache.log4j.Logger _logger) {
		logger = _logger;
	}

	/**
	 * Returns the logger named after the given class.
	 */
	public static Logger getLogger(Class<?> _class) {
		return new Logger(org.apache.log4j.Logger.getLogger(_class));
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(Object _message) {
		logger.debug(_message);
	}

	public void info(Object _message) {
		logger.info(_message);
	}

	public void warn(Object _message) {
		logger.warn(_message);
	}

	public void error(Object _message) {
		logger.error(_message);
	}

	public void error(Object _message, Throwable _throwable) {
		logger.error(_message, _throwable);
	}

	public void fatal(Object _message) {
		logger.fatal(_message);
	}
}
