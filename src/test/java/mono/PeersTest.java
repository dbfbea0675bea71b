/*
 * A managed-runtime peer registers its managed type and method table with the runtime when its
 * class loads, and activates its managed peer when it is built as exactly its own class. One test
 * for each kind of peer; a peer of another area is checked with one more call of assertPeer.
 */
package mono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.invoke.MethodType;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;
import brarirel.McBcrScanListener;
import brinora.MyLogger;
import cylazo.cOrdermanTransfer;
import cynovia.TransactionRegisterListener;
import mono.android.Runtime;
import mono.android.TypeManager;
import mono.at.evronix.pos.ecr.zvt.IntermediateStatusInformationListenerImplementor;
import mono.at.tecs.smartpos.SmartPOSController_OpenListenerImplementor;
import mono.at.tecs.smartpos.connector.ConnectionListenerImplementor;
import mono.at.tecs.smartpos.connector.ResponseListenerImplementor;
import mono.com.quanotra.lib.bcr.MiBcrListenerImplementor;
import sylarex.AdvEntryRenderer;
import valdaria.OrdercardListener;
import veltevex.PowerReceiver;

/**
 * Runs under Robolectric so the Android classes and an application Context exist;
 * Runtime.registrations and TypeManager.activations live on across tests, so every check counts
 * from their size at its start.
 */
@RunWith(RobolectricTestRunner.class)
public class PeersTest {

	/**
	 * Builds a peer and checks that its class registered once, under the managed type, with its
	 * __md_methods table, each entry naming a native method of the class with that JNI signature;
	 * and that building it activated just this instance with the type, signature and arguments.
	 */
	static <T> T assertPeer(Supplier<T> build, String managedType, String signature, Object... args) throws Exception {
		// Taken before the build, because activations from earlier peers stay in the list.
		int before = TypeManager.activations.size();
		T peer = build.get();
		Class<?> type = peer.getClass();
		// A class's static initialiser runs once per class loader, so a peer type built in an
		// earlier test still has exactly one registration.
		List<Runtime.Registration> registered = Runtime.registrations.stream()
				.filter(r -> r.javaClass == type).collect(Collectors.toList());
		assertEquals(1, registered.size());
		assertEquals(managedType, registered.get(0).managedType);
		String methods = registered.get(0).methods;
		// getField finds only a public field; get(null) requires it to be static.
		assertEquals(type.getField("__md_methods").get(null), methods);
		// Each line of the table is "name:descriptor", for example n_info:(Ljava/lang/String;)V
		// for a native void n_info(String); the descriptor must equal the one built from that
		// method's return and parameter types, and a line without a colon throws
		// ArrayIndexOutOfBoundsException.
		methods.lines().map(entry -> entry.split(":")).forEach(entry -> assertTrue(entry[0],
				Arrays.stream(type.getDeclaredMethods()).anyMatch(m -> Modifier.isNative(m.getModifiers())
						&& m.getName().equals(entry[0]) && entry[1].equals(
								MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString()))));
		// Exactly one activation is added, and at index before it is the new one.
		assertEquals(before + 1, TypeManager.activations.size());
		TypeManager.Activation activation = TypeManager.activations.get(before);
		assertEquals(managedType, activation.typeName);
		assertEquals(signature, activation.signature);
		assertSame(peer, activation.instance);
		// Compares element by element with equals, so a null argument must be null in the
		// activation too.
		assertArrayEquals(args, activation.parameters);
		return peer;
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void plainListener() throws Exception {
		// A no-argument constructor activates with an empty signature and no arguments.
		assertPeer(OrdercardListener::new, "MelzerX3000.Orderman.OrdercardListener, Melzer.X3000.Droid", "");
	}

	@Test
	public void broadcastReceiver() throws Exception {
		assertPeer(PowerReceiver::new, "XPlat.Device.Power.PowerReceiver, XPlat.Device.Power", "");
	}

	@Test
	public void binderStubListener() throws Exception {
		assertPeer(TransactionRegisterListener::new,
				"MelzerX3000.GlobalPayment.TransactionRegisterListener, Melzer.X3000.Droid", "");
	}

	@Test
	public void viewRenderer() throws Exception {
		// The signature lists each parameter's managed type with its assembly, separated by ':';
		// here it covers Context, the null attribute set and 7.
		assertPeer(() -> new AdvEntryRenderer(context(), null, 7),
				"MelzerX3000.Droid.Renderer.AdvEntryRenderer, Melzer.X3000.Droid",
				"Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib",
				context(), null, 7);
	}

	@Test
	public void twoArgumentSessionListener() throws Exception {
		assertPeer(() -> new cOrdermanTransfer("table 4", 4),
				"MelzerX3000.StaticServiceChannel.cOrdermanTransfer, Melzer.X3000.Droid",
				"System.String, mscorlib:System.Int32, mscorlib", "table 4", 4);
	}

	@Test
	public void subclassDoesNotActivate() {
		int before = TypeManager.activations.size();
		// The anonymous subclasses' getClass differs from the peer class, so neither constructor
		// activates and the count stays the same.
		new cOrdermanTransfer("table 4", 4) { };
		new AdvEntryRenderer(context()) { };
		assertEquals(before, TypeManager.activations.size());
	}

	@Test
	public void listenersOfTheProjectsOwnTypes() throws Exception {
		// Each call measures from its own starting size, so several peers can be checked in one
		// test.
		assertPeer(McBcrScanListener::new, "MelzerX3000.Scanner.McBcrScanListener, Melzer.X3000.Droid", "");
		assertPeer(MiBcrListenerImplementor::new, "Com.Quanotra.Lib.Bcr.IMiBcrListenerImplementor, MioBcrSannerLib", "");
		assertPeer(IntermediateStatusInformationListenerImplementor::new,
				"AT.Evronix.Pos.Ecr.Zvt.IIntermediateStatusInformationListenerImplementor, Evronix", "");
		assertPeer(SmartPOSController_OpenListenerImplementor::new,
				"AT.Tecs.Smartpos.SmartPOSController+IOpenListenerImplementor, Evronix", "");
		assertPeer(ConnectionListenerImplementor::new, "AT.Tecs.Smartpos.Connector.IConnectionListenerImplementor, Evronix", "");
		assertPeer(ResponseListenerImplementor::new, "AT.Tecs.Smartpos.Connector.IResponseListenerImplementor, Evronix", "");
	}

	@Test
	public void managedLoggerTakesTheLines() throws Exception {
		MyLogger logger = assertPeer(MyLogger::new, "MelzerX3000.EvronixTerminal.MyLogger, Melzer.X3000.Droid", "");
		// Keeps the current logger so the finally block can put it back for later tests.
		ILogger defaultLogger = LogManager.getLogger();
		LogManager.setLogger(logger);
		try {
			// The call reaches the native n_info, which nothing has bound here, so
			// UnsatisfiedLinkError is expected and its message must name n_info.
			LogManager.getLogger().info("to the managed side");
			// fail throws AssertionError, which the catch below does not take, so a call that
			// returns fails the test.
			fail("the native method is bound only by the managed runtime");
		} catch (UnsatisfiedLinkError e) {
			assertTrue(e.getMessage(), e.getMessage().contains("n_info"));
		} finally {
			LogManager.setLogger(defaultLogger);
		}
	}
}
