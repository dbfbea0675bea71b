/*
 * The logging interface of the ECR code: five levels, each with a message-only form and a form
 * that adds a Throwable. LogManager hands out the logger in use.
 */
package at.evronix.pos.logger;

public interface ILogger {

	void debug(Object message);

	void debug(Object message, Throwable t);

	void info(Object message);

	void info(Object message, Throwable t);

	void warn(Object message);

	void warn(Object message, Throwable t);

	void error(Object message);

	void error(Object message, Throwable t);

	void fatal(Object message);

	void fatal(Object message, Throwable t);
}
