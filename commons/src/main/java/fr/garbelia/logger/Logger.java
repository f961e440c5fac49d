package fr.garbelia.logger;

import org.apache.log4j.Level;

/**
 * The plug-ins' logger: a thin wrapper over a log4j logger, which logs the caller's location
 * rather than this class's.
 */
public class Logger {

	/**
	 * Given to log4j as the wrapper's class name so that it skips this class's frames and reports
	 * the caller's location.
	 */
	private static final String FQCN = Logger.class.getName();

	private final org.apache.log4j.Logger logger;

	/**
	 * Instances come only from getLogger.
	 */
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
		logger.log(FQCN, Level.DEBUG, _message, null);
	}

	public void info(Object _message) {
		logger.log(FQCN, Level.INFO, _message, null);
	}

	public void warn(Object _message) {
		logger.log(FQCN, Level.WARN, _message, null);
	}

	public void error(Object _message) {
		logger.log(FQCN, Level.ERROR, _message, null);
	}

	public void error(Object _message, Throwable _throwable) {
		logger.log(FQCN, Level.ERROR, _message, _throwable);
	}

	public void fatal(Object _message) {
		logger.log(FQCN, Level.FATAL, _message, null);
	}
}
