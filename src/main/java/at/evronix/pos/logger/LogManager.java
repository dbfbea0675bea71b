/*
 * Hands out the logger the ECR code writes to. By default every line goes through log4j; setLogger
 * routes all later lines to another ILogger, such as the managed brinora.MyLogger.
 */
package at.evronix.pos.logger;

import org.apache.log4j.Logger;

public class LogManager {

	private static ILogger logger = new Log4jLogger(Logger.getLogger("at.evronix"));

	public static ILogger getLogger() {
		return logger;
	}

	public static void setLogger(ILogger newLogger) {
		logger = newLogger;
	}

	/**
	 * The default logger: passes each call on to the log4j logger of the same level.
	 */
	private static class Log4jLogger implements ILogger {

		private final Logger log;

		Log4jLogger(Logger log) {
			this.log = log;
		}

		@Override
		public void debug(Object message) {
			log.debug(message);
		}

		@Override
		public void debug(Object message, Throwable t) {
			log.debug(message, t);
		}

		@Override
		public void info(Object message) {
			log.info(message);
		}

		@Override
		public void info(Object message, Throwable t) {
			log.info(message, t);
		}

		@Override
		public void warn(Object message) {
			log.warn(message);
		}

		@Override
		public void warn(Object message, Throwable t) {
			log.warn(message, t);
		}

		@Override
		public void error(Object message) {
			log.error(message);
		}

		@Override
		public void error(Object message, Throwable t) {
			log.error(message, t);
		}

		@Override
		public void fatal(Object message) {
			log.fatal(message);
		}

		@Override
		public void fatal(Object message, Throwable t) {
			log.fatal(message, t);
		}
	}
}
