/*
 * CardControl is driven against an RFReader that runs in its own thread and is built with the
 * fixed UID, password and key, started before each test and closed after it. open() asks
 * SmartPOSController.openRF for a connection and waits for the first listener event on the shared
 * queue. The tests then authenticate, write, read, transmit and close, and check what wrong keys,
 * a stopped reader and a socket device that answers every request with one fixed Command give
 * back. The last test round-trips RFReturnCode values and Command bytes.
 */
package at.elteren.smartpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import at.elteren.ControlParser.Command;
import at.elteren.smartpos.data.RFKeyMode;
import at.elteren.smartpos.data.RFReturnCode;
import at.elteren.smartpos.rf.RFReader;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CardControlTest {
	/**
	 * The reader is built with UID, PASS and KEY, so presenting them succeeds; any other password,
	 * key or UID is answered with INTERNAL_ERROR.
	 */
	private static final byte[] UID = {0x04, 0x11, 0x22, 0x33};
	private static final byte[] PASS = {1, 2, 3, 4};
	private static final byte[] KEY = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

	private RFReader reader;
	private Thread readerThread;
	/**
	 * Capacity 4: add throws IllegalStateException once four events wait. Each test gets a fresh
	 * instance, and open() takes out the one event it waits for.
	 */
	private final BlockingQueue<Object[]> events = new ArrayBlockingQueue<>(4);

	@Before
	public void startReader() throws Exception {
		// The 2 is the card type that the first test expects onDetected to report. The port the
		// tests connect to is read back later with getPort().
		reader = new RFReader(0, 2, UID, PASS, KEY);
		readerThread = new Thread(reader);
		readerThread.start();
	}

	@After
	public void stopReader() throws Exception {
		reader.close();
	}

	/**
	 * Returns the first event to arrive: {cardControl, cardType, uid} on detection or {returnCode}
	 * on error. If nothing arrives within 10 s it returns null, and the callers' indexing then
	 * fails with a NullPointerException.
	 */
	private Object[] open(int port) throws Exception {
		SmartPOSController.openRF("localhost", String.valueOf(port), new SmartPOSController.OpenListener() {
			@Override
			public void onDetected(CardControl cardControl, int cardType, byte[] uid) {
				events.add(new Object[]{cardControl, cardType, uid});
			}

			@Override
			public void onError(RFReturnCode returnCode) {
				events.add(new Object[]{returnCode});
			}
		});
		return events.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void opensTheCardAndReadsWritesAndTransmits() throws Exception {
		Object[] detected = open(reader.getPort());
		CardControl card = (CardControl) detected[0];
		assertEquals(2, detected[1]);
		assertArrayEquals(UID, (byte[]) detected[2]);

		assertEquals(RFReturnCode.SUCCESS, card.RFAuthenticateM0(PASS));
		// M1 authentication takes the key mode, the six key bytes, block 4 and the card UID. It
		// must succeed before the block write and read below.
		assertEquals(RFReturnCode.SUCCESS, card.RFAuthenticateM1(RFKeyMode.KEY_B, KEY, 4, UID));
		byte[] data = new byte[16];
		Arrays.fill(data, (byte) 0x5A);
		// Block 5 is written with sixteen 0x5A bytes and read back unchanged, which proves the
		// write reached the reader.
		assertEquals(RFReturnCode.SUCCESS, card.RFWriteBlock(5, data));
		Pair<RFReturnCode, byte[]> read = card.RFReadBlock(5);
		assertEquals(RFReturnCode.SUCCESS, read.first);
		assertArrayEquals(data, read.second);

		// The reader answers this raw frame with the 16 bytes that were just written to block 5.
		Pair<RFReturnCode, byte[]> one = card.RFTransmit(new byte[]{0x30, 5});
		assertEquals(RFReturnCode.SUCCESS, one.first);
		assertArrayEquals(data, one.second);
		// The list is answered frame by frame, in order: block 5's data, sixteen zero bytes for
		// block 6 (never written) and the single byte 0x00 for the frame 0x1B.
		ArrayList<byte[]> frames = new ArrayList<>(Arrays.asList(new byte[]{0x30, 5}, new byte[]{0x30, 6}, new byte[]{0x1B}));
		Pair<RFReturnCode, ArrayList<byte[]>> many = card.RFTransmit(frames);
		assertEquals(RFReturnCode.SUCCESS, many.first);
		assertEquals(3, many.second.size());
		assertArrayEquals(data, many.second.get(0));
		assertArrayEquals(new byte[16], many.second.get(1));
		assertArrayEquals(new byte[]{0x00}, many.second.get(2));

		// Only the first close succeeds. After it, every call returns CONNECTION_FAILED, including
		// a second close.
		assertEquals(RFReturnCode.SUCCESS, card.RFClose());
		assertEquals(RFReturnCode.CONNECTION_FAILED, card.RFClose());
		assertEquals(RFReturnCode.CONNECTION_FAILED, card.RFAuthenticateM0(PASS));
		assertEquals(RFReturnCode.CONNECTION_FAILED, card.RFReadBlock(5).first);
	}

	@Test
	public void wrongKeysAreRefusedAndAStoppedReaderFails() throws Exception {
		CardControl card = (CardControl) open(reader.getPort())[0];
		// The wrong password fails. The read that follows, without a successful authentication,
		// fails as well, and so do M1 with a foreign UID and the write.
		assertEquals(RFReturnCode.INTERNAL_ERROR, card.RFAuthenticateM0(new byte[]{9, 9, 9, 9}));
		assertEquals(RFReturnCode.INTERNAL_ERROR, card.RFReadBlock(1).first);
		assertEquals(RFReturnCode.INTERNAL_ERROR, card.RFAuthenticateM1(RFKeyMode.KEY_A, KEY, 4, new byte[]{1, 2, 3, 4}));
		assertEquals(RFReturnCode.INTERNAL_ERROR, card.RFWriteBlock(1, new byte[16]));
		card.RFClose();
		// The port is saved before the reader closes. join() waits until the reader thread has
		// ended, so nothing listens there any more and open() yields only the error event.
		int port = reader.getPort();
		reader.close();
		readerThread.join();
		assertArrayEquals(new Object[]{RFReturnCode.CONNECTION_FAILED}, open(port));
	}

	/** a device that answers every request with the given command */
	private CardControl deviceAnswering(final Command answer) throws Exception {
		// Port 0 lets the system pick a free port, which is handed to the postman below through
		// getLocalPort().
		final ServerSocket server = new ServerSocket(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only one connection is accepted. Each request is read whole with Command.read
				// before the same answer is written. The loop ends with an exception when the peer
				// closes, and try-with-resources then closes both sockets.
				try (ServerSocket s = server; Socket socket = s.accept()) {
					while (true) {
						Command.read(socket.getInputStream());
						socket.getOutputStream().write(answer.toByteArray());
					}
				} catch (Exception e) {
					// the test closed the connection
				}
			}
		}).start();
		// The TCPPostman is connected directly, without openRF, so the CardControl runs with no
		// detection step and sees only the fixed answers.
		final TCPPostman postman = new TCPPostman();
		postman.setHostname("localhost");
		postman.setPort(String.valueOf(server.getLocalPort()));
		final BlockingQueue<Boolean> connected = new ArrayBlockingQueue<>(1);
		postman.connect(new at.elteren.smartpos.connector.ConnectionListener() {
			public void onConnected() { connected.add(true); }
			public void onSocketFail(java.io.IOException e) { connected.add(false); }
			public void onUnknownHost(java.net.UnknownHostException e) { connected.add(false); }
		});
		// The listener puts true or false on the queue. A missing callback gives null within 10 s,
		// and unboxing that null fails the test.
		assertTrue(connected.poll(10, TimeUnit.SECONDS));
		return new CardControl(postman);
	}

	@Test
	public void answersOfAnotherTypeOrWithoutDataFail() throws Exception {
		// This answer has no parameters, so every operation that gets it, including close and an
		// empty frame list, reports CONNECTION_FAILED.
		CardControl card = deviceAnswering(new Command((short) 0x0199));
		assertEquals(RFReturnCode.CONNECTION_FAILED, card.RFAuthenticateM0(PASS));
		assertEquals(RFReturnCode.CONNECTION_FAILED, card.RFWriteBlock(1, new byte[16]));
		assertEquals(RFReturnCode.CONNECTION_FAILED, card.RFTransmit(new ArrayList<byte[]>()).first);
		assertEquals(RFReturnCode.CONNECTION_FAILED, card.RFClose());

		// The first parameter carries the DEVICE_BUSY code. The read passes that code on and
		// returns the single byte 0x00 as its data.
		Command busy = new Command((short) 0x0104);
		busy.addParam(new byte[]{RFReturnCode.DEVICE_BUSY.value});
		Pair<RFReturnCode, byte[]> read = deviceAnswering(busy).RFReadBlock(1);
		assertEquals(RFReturnCode.DEVICE_BUSY, read.first);
		assertArrayEquals(new byte[]{0x00}, read.second);
	}

	@Test
	public void returnCodesAndCommandsRoundTrip() throws Exception {
		// Every code's value maps back to that same code. An unknown byte such as 0x7F maps to
		// INTERNAL_ERROR.
		for (RFReturnCode code : RFReturnCode.values()) {
			assertEquals(code, RFReturnCode.getEnum(code.value));
		}
		assertEquals(RFReturnCode.INTERNAL_ERROR, RFReturnCode.getEnum((byte) 0x7F));

		Command command = new Command((short) 0x0107);
		command.addParam(new byte[]{0});
		command.addParam(new byte[0]);
		// 300 bytes is more than one unsigned byte can count, so this round trip also covers
		// parameter lengths above 255. The empty parameter covers length zero.
		command.addParam(new byte[300]);
		Command back = Command.read(new ByteArrayInputStream(command.toByteArray()));
		assertEquals(0x0107, back.messageType);
		assertArrayEquals(new byte[]{0}, back.getParam(0));
		assertArrayEquals(new byte[0], back.getParam(1));
		assertArrayEquals(new byte[300], back.getParam(2));
		// An index past the last parameter, or a negative one, gives null instead of throwing.
		assertNull(back.getParam(3));
		assertNull(back.getParam(-1));
	}
}
