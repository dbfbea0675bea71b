package at.elteren.smartpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;

import at.elteren.smartpos.connector.ConnectionListener;
import at.elteren.smartpos.connector.MessageBuilder;
import at.elteren.smartpos.connector.MessageBuilderTest;
import at.elteren.smartpos.connector.ResponseListener;
import at.elteren.smartpos.data.Response;
import at.elteren.smartpos.data.Transaction;
import at.evronix.pos.gateway.Gateway;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SmartPOSController is run under Robolectric over two transports. One is a Bluetooth device whose
 * shadow socket lets the test read the sent bytes and feed the reply. The other is TCP to a
 * Gateway main started as its own JVM in a temporary folder, with the port in config/tecs's
 * gateway settings set to a free one. Events collects every connection and response callback in
 * one queue, so each test reads them in order with next(). The calls run in the order connect,
 * wait for "connected", startListening, then sendTransaction. The last test checks how an unknown
 * host, a refused port and a failed Bluetooth connect are reported.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartPOSControllerTest {

	/** records every connection and response event */
	static class Events implements ConnectionListener, ResponseListener {
		/**
		 * The queue is unbounded, so a callback never blocks the thread that delivers it.
		 */
		final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

		public void onConnected() { queue.add("connected"); }
		public void onSocketFail(IOException e) { queue.add(e); }
		public void onUnknownHost(UnknownHostException e) { queue.add(e); }
		public void onDisconnected() { queue.add("disconnected"); }
		public void onReadFailed() { queue.add("readFailed"); }
		public void onResponseReceived(Response response) { queue.add(response); }

		/**
		 * Gives null after 10 s without an event, so a missing callback fails the assertion
		 * instead of hanging the test.
		 */
		Object next() throws InterruptedException {
			return queue.poll(10, TimeUnit.SECONDS);
		}
	}

	@Test
	public void bluetoothSendsTheTransactionAndHandsOnTheReply() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Without BLUETOOTH_CONNECT under Robolectric the controller could not open the socket.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice device = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:33:44:55");
		// This name and the address are read back below through the iBluetooth transport.
		shadowOf(device).setName("smartPOS");
		SmartPOSController controller = new SmartPOSController(device);
		Events events = new Events();
		controller.connect(events);
		// startListening and sendTransaction come only after "connected", so the stream they use
		// is open.
		assertEquals("connected", events.next());
		controller.startListening(events);
		controller.sendTransaction(MessageBuilderTest.sale());

		// Through the socket for this UUID the test reads what the controller sent and feeds the
		// device's reply.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("70e235d5-40a2-46a0-9acd-fcff9b6222e0"));
		// 508 is the fixed length of every message buildMessage produces. readFully blocks until
		// all 508 bytes have been written.
		byte[] sent = new byte[508];
		new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(sent);
		// ISO-8859-1 maps each byte to exactly one char, so the bytes compare equal to the built
		// string.
		assertEquals(MessageBuilder.buildMessage(MessageBuilderTest.sale()), new String(sent, StandardCharsets.ISO_8859_1));
		OutputStream smartPOS = shadowOf(socket).getInputStreamFeeder();
		// The receipts travel in the reply's extra data and come back through getMerchantReceipt
		// and getCustomerReceipt; the CR LF inside the merchant receipt is kept.
		smartPOS.write(MessageBuilderTest.reply("0000", "MERCHANT_RECEIPT={Cafe Linde\r\nTOTAL 39.90}CUSTOMER_RECEIPT={Danke 39.90}").getBytes(StandardCharsets.ISO_8859_1));
		smartPOS.flush();
		Response response = (Response) events.next();
		assertEquals("0000", response.responseCode);
		assertEquals("Cafe Linde\r\nTOTAL 39.90", response.getMerchantReceipt());
		assertEquals("Danke 39.90", response.getCustomerReceipt());

		// A controller built from a BluetoothDevice keeps an iBluetooth as its postman, so the
		// cast holds here.
		iBluetooth bluetooth = (iBluetooth) controller.postman;
		assertEquals("smartPOS", bluetooth.getName());
		assertEquals("00:11:22:33:44:55", bluetooth.getAddress());
		// Closing the feeder ends the device's stream, and the controller reports "disconnected"
		// without being asked to disconnect.
		smartPOS.close();
		assertEquals("disconnected", events.next());
		controller.disconnect();
		assertTrue(!bluetooth.isConnected());
	}

	@Test
	public void tcpSaleAtTheTecsGateway() throws Exception {
		// A free port is found by binding to port 0 and releasing it at once, so the gateway can
		// bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		File dir = Files.createTempDirectory("smartpos-tecs").toFile();
		// The gateway runs with dir as its working folder and reads this copy, in which only the
		// port line is changed.
		Files.writeString(new File(dir, "evronix.gateway.properties").toPath(), Files.readString(Paths.get("config/tecs/evronix.gateway.properties"))
				.replace("evronix.gateway.port=9200", "evronix.gateway.port=" + port));
		// The child JVM uses the same java binary and classpath as the test. Its output goes to
		// gateway.log in the temporary folder.
		Process gateway = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), Gateway.class.getName()).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "gateway.log")).start();
		try {
			SmartPOSController controller = new SmartPOSController("localhost", String.valueOf(port));
			Events events = new Events();
			// The gateway needs time to start listening. Each failed connect puts an exception on
			// the queue instead of "connected", so the loop retries up to 100 times, 100 ms apart.
			for (int i = 0; i < 100; i++) {
				controller.connect(events);
				if ("connected".equals(events.next())) break;
				Thread.sleep(100);
			}
			controller.startListening(events);
			Transaction sale = MessageBuilderTest.sale();
			// These overrides shape the request sent to the gateway; the assertions below give its
			// answer.
			sale.amount = "9800";
			sale.terminalNum = "88091234";
			sale.password = "secret12";
			controller.sendTransaction(sale);
			Response response = (Response) events.next();
			// The ID "42" from sale() comes back left-padded with zeros to 20 digits.
			assertEquals("00000000000000000042", response.transID);
			assertEquals("0002", response.msgType);
			assertEquals("0000", response.responseCode);
			assertEquals("APPROVED", response.responseText.trim());
			assertTrue(response.cardNum.startsWith("5413330089600010"));
			assertTrue(response.receiptFooter.startsWith("AID=A0000000041010;"));
			controller.disconnect();
			assertEquals("disconnected", events.next());
		} finally {
			// destroy runs in finally so the gateway process does not outlive a failed test.
			gateway.destroy();
		}
	}

	@Test
	public void reportsAnUnknownHostARefusedPortAndAFailedBluetoothConnect() throws Exception {
		Events events = new Events();
		// The .invalid domain is reserved and never resolves, so connect reports onUnknownHost.
		new SmartPOSController("no-such-host.invalid", "4711").connect(events);
		assertTrue(events.next() instanceof UnknownHostException);

		// The port is released before the connect, so the TCP connect is refused. That arrives as
		// a plain IOException, not an UnknownHostException.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		new SmartPOSController("localhost", String.valueOf(closed.getLocalPort())).connect(events);
		Object failure = events.next();
		assertTrue(failure instanceof IOException && !(failure instanceof UnknownHostException));

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice device = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:33:44:55");
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("70e235d5-40a2-46a0-9acd-fcff9b6222e0"));
		IOException outOfRange = new IOException("out of range");
		shadowOf(socket).setConnectException(outOfRange);
		socket.close(); // the shadow's connect throws the exception on a closed socket
		new SmartPOSController(device).connect(events);
		// The very exception the socket throws is passed on to onSocketFail.
		assertEquals(outOfRange, events.next());
	}
}
