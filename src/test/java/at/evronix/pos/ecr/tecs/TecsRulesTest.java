/*
 * The rules the TECS jobs rest on, without a gateway: the simulator's parsing of the request that
 * TecsECR writes, the client's checks of TID, password, reference and currency, and how it reads
 * the replies of a terminal stand-in.
 */
package at.evronix.pos.ecr.tecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.evronix.pos.ecr.ECRCommunicationException;
import at.evronix.pos.ecr.ECRException;
import at.evronix.pos.ecr.Response;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TecsRulesTest {

	/**
	 * Uses id 4711, terminal 3600001 and source 7; a null originalId is passed to the request as
	 * it is.
	 */
	private static String request(TecsMessageType type, TecsTxOriginIdentifier origin, double amount, String originalId) {
		TecsECR ecr = new TecsECR();
		ecr.setTransactionId("4711");
		ecr.setMsgType(type);
		ecr.setTerminal(3600001);
		ecr.setPassword("secret12");
		ecr.setCurrency("EUR");
		ecr.setSrcid("7");
		ecr.setAmount(amount);
		ecr.setTxOriginIdentifier(origin);
		ecr.setOriginalTransactionId(originalId);
		return ecr.generate();
	}

	@Test
	public void parsesTheRequestTecsEcrWrites() {
		TecsECR ecr = new TecsECR();
		ecr.setTransactionId("4711");
		ecr.setMsgType(TecsMessageType.PURCHASE);
		ecr.setTerminal(3600001);
		ecr.setPassword("secret12");
		ecr.setCurrency("EUR");
		ecr.setAmount(12.50);
		ecr.setTip(1.50);
		ecr.setTxOriginIdentifier(TecsTxOriginIdentifier.MOTO);
		// The text that TecsECR generates is parsed directly, with no socket involved.
		TecsSimulatorTransaction t = new TecsSimulatorTransaction(ecr.generate());
		assertEquals("00000000000000004711", t.getTransactionId());
		assertEquals(TecsMessageType.PURCHASE, t.getMessageType());
		assertEquals(TecsTxOriginIdentifier.MOTO, t.getTransactionOriginIdentifier());
		// 12.50 plus the 1.50 tip is read back as a single amount of 14.0.
		assertEquals(Double.valueOf(14.0), t.getAmount());
		// Terminal 3600001 comes back as eight digits, and with no source set the source id is 01.
		assertEquals("03600001", t.getTid());
		assertEquals("secret12", t.getPassword());
		assertEquals("01", t.getTransactionSourceId());
		assertEquals("", t.getOriginalTransactionId());
		// generated again, e.g. to resend it, the request asks for the same amount
		assertEquals(Double.valueOf(14.0), new TecsSimulatorTransaction(ecr.generate()).getAmount());

		assertEquals(Double.valueOf(99.1), new TecsSimulatorTransaction(request(TecsMessageType.PURCHASE, TecsTxOriginIdentifier.FACE2FACE, 99.1, null)).getAmount());

		t = new TecsSimulatorTransaction(request(TecsMessageType.CANCELLATION, TecsTxOriginIdentifier.FACE2FACE, 5, "123"));
		assertEquals(TecsMessageType.CANCELLATION, t.getMessageType());
		// The original id 123 is padded to 20 digits, and source 7 becomes 07.
		assertEquals("00000000000000000123", t.getOriginalTransactionId());
		assertEquals("07", t.getTransactionSourceId());
		t = new TecsSimulatorTransaction(request(TecsMessageType.CAPTURE, TecsTxOriginIdentifier.CAPTURE, 5, "00000000000000000123"));
		assertEquals(TecsMessageType.CAPTURE, t.getMessageType());
		assertEquals("00000000000000000123", t.getOriginalTransactionId());
	}

	@Test
	public void malformedRequestsAreRefused() {
		String good = request(TecsMessageType.PURCHASE, TecsTxOriginIdentifier.FACE2FACE, 1, null);
		// Cases: one character short, one character extra, length field 0509, and single fields
		// changed at characters 24, 28, 88 and 457.
		String[] malformed = { good.substring(0, 507), good + " ", "0509" + good.substring(4), good.substring(0, 24) + "0000" + good.substring(28),
				good.substring(0, 28) + "20241345000000" + good.substring(42), good.substring(0, 88) + "0000000001X" + good.substring(99),
				good.substring(0, 457) + "9" + good.substring(458) };
		// Each case must throw IllegalArgumentException; any other exception fails the test.
		for (String request : malformed) {
			try {
				new TecsSimulatorTransaction(request);
				fail("accepted: " + request);
			} catch (IllegalArgumentException e) {
				// refused
			}
		}
	}

	@Test
	public void tidAndPasswordChecks() {
		// Bounds: 3510000 to 3699999 and 88090000 to 99099999 are accepted, plus 00000000; each
		// refused TID lies one step beyond a bound, or outside both ranges, or is not numeric.
		for (String tid : new String[] { "00000000", "3510000", "3699999", "88090000", "99099999" }) {
			new TecsClient(tid, "secret12");
		}
		// The password may be empty or exactly eight characters long, but not null.
		new TecsClient("88091234", "");
		String[][] refused = { { "3509999", "secret12" }, { "3700000", "secret12" }, { "88089999", "secret12" }, { "99100000", "secret12" },
				{ "12345678", "secret12" }, { "ABC", "secret12" }, { "88091234", "secret1" }, { "88091234", "secret123" }, { "88091234", null } };
		for (String[] credentials : refused) {
			try {
				new TecsClient(credentials[0], credentials[1]);
				fail("accepted " + credentials[0] + "/" + credentials[1]);
			} catch (IllegalArgumentException e) {
				// refused
			}
		}
	}

	@Test
	public void referenceIsCheckedBeforeSendingAndAStoppedGatewayThrows() throws Exception {
		int port;
		// The socket is closed again at once, so a connect to this port is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		TecsClient client = new TecsClient("88091234", "secret12", "localhost", port, 2000, false);
		// References of 21 characters, with a space, or with Ä are refused with an ECRException
		// that has no cause.
		for (String reference : new String[] { "123456789012345678901", "Room 12", "Zimmer-Ä" }) {
			try {
				client.purchase("1", "EUR", 1, 0, reference, 1, false);
				fail("accepted " + reference);
			} catch (ECRException e) {
				assertNull(e.getCause());
			}
		}
		try {
			// The two-letter currency EU is refused with an IllegalStateException as the cause.
			client.purchase("1", "EU", 1, 0, "R", 1, false);
			fail("currency EU accepted");
		} catch (ECRException e) {
			assertTrue(e.getCause() instanceof IllegalStateException);
		}
		// These references pass the check, which shows in the ConnectException from the refused
		// connection: an empty one, 20 characters, and punctuation.
		for (String reference : new String[] { "", "12345678901234567890", "-_+*#.()/%!\"$\\=?:,;", "{[]}~<>|" }) {
			try {
				client.preauth("1", "EUR", 1, reference, 1);
				fail("no gateway, yet no exception");
			} catch (ECRException e) {
				assertTrue(e.getCause() instanceof ConnectException);
			}
		}
	}

	@Test
	public void replyIsReadWholeAndAnEarlyCloseIsACommunicationError() throws Exception {
		// Both replies are padded with spaces to 993 characters; characters 4 to 23 hold the id 1
		// padded to 20 digits.
		String reply = String.format("%-993s", "0993000000000000000000010002" + "20250101120000" + "123456   0000APPROVED");
		String status = String.format("%-993s", "0993000000000000000000015747" + "20250101120000" + "0000000000701TRANSACTION IN PROGRESS");
		try (ServerSocket terminal = new ServerSocket(0)) {
			new Thread(() -> {
				// The first connection gets the reply split after 20 characters with a 300 ms
				// pause; the second gets only a status message before the socket closes.
				for (String[] parts : new String[][] { { reply.substring(0, 20), reply.substring(20) }, { status } }) {
					try (Socket socket = terminal.accept()) {
						// The whole 508-byte request is read before any answer is written.
						new DataInputStream(socket.getInputStream()).readFully(new byte[508]);
						OutputStream out = socket.getOutputStream();
						for (String part : parts) {
							out.write(part.getBytes(StandardCharsets.ISO_8859_1));
							out.flush();
							Thread.sleep(300);
						}
					} catch (Exception e) {
						return;
					}
				}
			}).start();
			TecsClient client = new TecsClient("88091234", "secret12", "localhost", terminal.getLocalPort(), 5000, false);
			// the reply comes in two packets
			Response r = client.purchase("1", "EUR", 1, 0, "R", 1, false);
			assertTrue(r.isOk());
			assertEquals("00000000000000000001", r.getTransactionId());
			// the terminal closes after a status message
			try {
				client.purchase("2", "EUR", 1, 0, "R", 1, false);
				fail("closed after a status message, yet a response");
			} catch (ECRCommunicationException e) {
				// After the status message the client keeps reading for a final reply and hits the
				// end of the stream, which is wrapped as an ECRCommunicationException.
				assertTrue(e.getCause() instanceof EOFException);
			}
		}
	}
}
