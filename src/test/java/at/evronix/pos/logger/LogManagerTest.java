/*
 * Logging: by default the ECR code's lines go through log4j; another ILogger set on
 * LogManager receives them instead.
 */
package at.evronix.pos.logger;

import static org.junit.Assert.assertTrue;

import at.evronix.pos.ecr.tecs.TecsClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LogManagerTest {

	@Test
	public void linesGoThroughLog4jOrTheLoggerSetInstead() {
		List<String> log4jLines = new ArrayList<>();
		// The appender records each log4j event as its level and message, with no layout needed.
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				log4jLines.add(event.getLevel() + " " + event.getMessage());
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}

			@Override
			public void close() {
			}
		};
		Logger.getRootLogger().addAppender(appender);
		// The current logger is kept so that the finally block can restore it.
		ILogger defaultLogger = LogManager.getLogger();
		List<String> lines = new ArrayList<>();
		try {
			// A 4-digit TID is rejected. The error is logged through log4j before the exception is
			// thrown.
			new TecsClient("1234", "secret12");
		} catch (IllegalArgumentException e) {
			// logged before it is thrown
		}
		assertTrue(log4jLines.toString(), log4jLines.contains("ERROR TID must be 7 or 8 digit and matching the evronix requirements, please check!"));

		// The proxy ILogger records the method name and first argument of each call, such as
		// "debug …".
		LogManager.setLogger((ILogger) Proxy.newProxyInstance(ILogger.class.getClassLoader(), new Class<?>[] { ILogger.class },
				(proxy, method, args) -> lines.add(method.getName() + " " + args[0])));
		try {
			log4jLines.clear();
			// An 8-digit TID is accepted. While the proxy is set, its lines reach only the proxy
			// and not log4j.
			new TecsClient("88091234", "secret12");
			assertTrue(lines.toString(), lines.contains("debug Initializing TecsClient V?"));
			assertTrue(log4jLines.isEmpty());
		} finally {
			// Restoring the default logger and removing the appender keeps other tests logging
			// through log4j.
			LogManager.setLogger(defaultLogger);
			Logger.getRootLogger().removeAppender(appender);
		}
	}
}
