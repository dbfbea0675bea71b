/*
 * The managed logger peer: loading it registers its ten native methods with the runtime,
 * constructing it activates its managed peer, and it can be set as the ECR code's logger; its
 * calls then go to the native side (unbound here).
 */
package brinora;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;

public class MyLoggerTest {

	@Test
	public void registersActivatesAndCanBeSetAsLogger() {
		MyLogger logger = new MyLogger();
		assertTrue(Runtime.registrations.stream().anyMatch(r -> r.javaClass == MyLogger.class && r.methods.split("\n").length == 10
				&& r.managedType.equals("MelzerX3000.EvronixTerminal.MyLogger, Melzer.X3000.Droid")));
		assertTrue(TypeManager.activations.stream().anyMatch(a -> a.instance == logger && a.signature.isEmpty()));

		ILogger defaultLogger = LogManager.getLogger();
		LogManager.setLogger(logger);
		try {
			assertSame(logger, LogManager.getLogger());
			LogManager.getLogger().info("to the managed side");
			fail("the native method is bound only by the managed runtime");
		} catch (UnsatisfiedLinkError e) {
			assertTrue(e.getMessage(), e.getMessage().contains("n_info"));
		} finally {
			LogManager.setLogger(defaultLogger);
		}
	}
}
