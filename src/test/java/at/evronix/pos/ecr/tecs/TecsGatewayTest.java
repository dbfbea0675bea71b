/*
 * The TECS gateway as a user runs it: the Gateway main in a folder of its own with its settings,
 * in its own JVM, serving the TecsClientSimulator; TecsClient talks to it over a socket. One
 * gateway runs attended without partial cancel, one unattended with partial cancel and with no
 * terminal language entry (English then).
 */
package at.evronix.pos.ecr.tecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.evronix.helper.TestCards;
import at.evronix.pos.ecr.Response;
import at.evronix.pos.ecr.TransactionType;
import at.evronix.pos.gateway.Gateway;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The gateways and the client are static and started once, so every test runs against the same two
 * gateway processes and the simulator state they keep between tests; closeBatchTotalsAndClears
 * therefore closes the batch first.
 */
public class TecsGatewayTest {

	/**
	 * Written into both gateways' settings and used by every client here; TecsRulesTest shows that
	 * 88091234 lies inside a TID range TecsClient accepts.
	 */
	private static final String TID = "88091234";
	/**
	 * Eight characters; TecsClient refuses seven or nine, and wrongPasswordIsInvalidTerminal
	 * expects 9003 when the password differs by one character.
	 */
	private static final String PASSWORD = "secret12";

	private static Process attended;
	private static Process unattended;
	private static int attendedPort;
	private static int unattendedPort;
	/**
	 * Talks to the attended gateway only; the tests against the unattended gateway open their own
	 * client or socket.
	 */
	private static TecsClient client;

	@BeforeClass
	public static void startGateways() throws Exception {
		attendedPort = freePort();
		attended = startGateway(attendedPort, false);
		unattendedPort = freePort();
		unattended = startGateway(unattendedPort, true);
		// Created only after startGateway has seen the attended port accept a connection.
		client = new TecsClient(TID, PASSWORD, "localhost", attendedPort, 10000, false);
	}

	@AfterClass
	public static void stopGateways() {
		// Only the processes are stopped; the temporary folders with their settings and
		// gateway.log stay on disk.
		attended.destroy();
		unattended.destroy();
	}

	/**
	 * Binding to port 0 lets the operating system pick a free port, and the socket is closed on
	 * return so that the gateway can bind that port.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Writes the settings into a fresh temporary folder, starts Gateway in a separate JVM with
	 * that folder as its working directory, and returns once its port accepts a connection.
	 */
	private static Process startGateway(int port, boolean unattendedAndPartialCancel) throws Exception {
		File dir = Files.createTempDirectory("tecs-gateway").toFile();
		// One flag sets both partialCancelAllowed and unattendedMode; when it is true, the
		// terminalLanguage line is left out entirely.
		Files.writeString(new File(dir, "evronix.gateway.properties").toPath(), "evronix.gateway.port=" + port
				+ "\nevronix.gateway.protocol=at.evronix.pos.ecr.tecs.TecsClientSimulator\nevronix.tid=" + TID
				+ "\nevronix.tecs.password=" + PASSWORD + (unattendedAndPartialCancel ? "" : "\nevronix.terminalLanguage=EN") + "\nevronix.terminalComputeNoWaitTime=true"
				+ "\nevronix.tecs.partialCancelAllowed=" + unattendedAndPartialCancel + "\nevronix.tecs.unattendedMode=" + unattendedAndPartialCancel + "\n");
		// Reuses the running JVM's java binary and class path, so the child process sees the same
		// classes, including TecsClientSimulator from the test sources; stdout and stderr are
		// written together to gateway.log.
		Process gateway = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), Gateway.class.getName()).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "gateway.log")).start();
		// Probes up to 150 times with 100 ms pauses, about 15 seconds plus connect time, and
		// closes each successful probe connection right away.
		for (int i = 0; i < 150; i++) {
			try (Socket probe = new Socket("localhost", port)) {
				return gateway;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("gateway did not start");
	}

	@Test
	public void purchaseCarriesAmountTipAndCard() throws Exception {
		// The amount 12.50 and the tip 1.50 come back as amount 14.0 and tip 1.5, and the id 1001
		// comes back padded with zeros to 20 digits.
		Response r = client.purchase("1001", "EUR", 12.50, 1.50, "Order-4711", 1, false);
		assertTrue(r.isOk());
		assertEquals("0000", r.getResponseCode());
		assertEquals(TransactionType.PURCHASE, r.getTransactionType());
		assertEquals("00000000000000001001", r.getTransactionId());
		assertEquals(14.0, r.getAmount(), 0);
		assertEquals(1.5, r.getTipAmount(), 0);
		// The masked card number is twelve X followed by four digits.
		assertTrue(r.getCardNumber(), r.getCardNumber().matches("X{12}\\d{4}"));
		assertEquals("12/29", r.getExpiry());
		assertFalse(r.getBrand().isEmpty());

		// Each of these amounts is expected to yield a fixed card: 98.3 a VISA card with
		// signature, and 97.3 a contactless card with no CVM.
		r = client.purchase("1002", "EUR", 98.3, 0, "R", 1, false);
		assertEquals("VISA", r.getBrand());
		assertEquals("SIGNATURE", r.getCVM());
		assertTrue(r.isSignature());
		assertFalse(r.isContactless());

		r = client.purchase("1003", "EUR", 97.3, 0, "R", 1, false);
		// Compares only the last four digits, which is the part of the masked number after the
		// twelve X.
		assertTrue(TestCards.getMaestroCtlsNoCVM().getPan().endsWith(r.getCardNumber().substring(12)));
		assertEquals("NO CVM", r.getCVM());
		assertTrue(r.isContactless());

		// With the last argument set to true, the purchase is reported as MOTO with no CVM.
		r = client.purchase("1004", "EUR", 97.4, 0, "R", 1, true);
		assertTrue(r.isOk());
		assertEquals(TransactionType.MOTO, r.getTransactionType());
		assertEquals("NO CVM", r.getCVM());
	}

	@Test
	public void testAmountsCancelOrFail() throws Exception {
		// Test amounts: 99 and 9.9 are expected to give 9005, while 99.1 and a refund of 9.1 give
		// 9008, which isOk reports as not ok.
		assertEquals("9005", client.purchase("1101", "EUR", 99, 0, "R", 1, false).getResponseCode());
		assertEquals("9005", client.purchase("1102", "EUR", 9.9, 0, "R", 1, false).getResponseCode());
		assertEquals("9008", client.purchase("1103", "EUR", 99.1, 0, "R", 1, false).getResponseCode());
		Response r = client.refund("1104", "EUR", 9.1, "R", 1);
		assertFalse(r.isOk());
		assertEquals("9008", r.getResponseCode());
	}

	@Test
	public void cancelMatchesSourceAmountAndState() throws Exception {
		// original is the padded 20-digit id of purchase 1201.
		String original = client.purchase("1201", "EUR", 30.00, 0, "R", 1, false).getTransactionId();
		// 9004 is expected with a last argument of 2 instead of 1, with an amount other than
		// 30.00, and with an unknown original id.
		assertEquals("9004", client.cancel("EUR", 30.00, "1202", original, 2).getResponseCode());
		assertEquals("9004", client.cancel("EUR", 10.00, "1203", original, 1).getResponseCode());
		assertEquals("9004", client.cancel("EUR", 30.00, "1204", "999999", 1).getResponseCode());
		// The unpadded id 1201 is also accepted as the original.
		Response r = client.cancel("EUR", 30.00, "1205", "1201", 1);
		assertTrue(r.isOk());
		assertEquals(TransactionType.CANCEL, r.getTransactionType());
		assertFalse(r.isSignature());
		// Cancelling the same purchase a second time gives 9006.
		assertEquals("9006", client.cancel("EUR", 30.00, "1206", original, 1).getResponseCode());

		String credit = client.refund("1207", "EUR", 4.00, "R", 1).getTransactionId();
		assertTrue(client.cancel("EUR", 4.00, "1208", credit, 1).isOk());
	}

	@Test
	public void captureUpToThePreauthAmount() throws Exception {
		Response preauth = client.preauth("1301", "EUR", 50.00, "Room-12", 1);
		assertTrue(preauth.isOk());
		assertEquals(TransactionType.PREAUTH, preauth.getTransactionType());
		// 60.00 is more than the 50.00 preauthorized, so the capture gets 9007; 40.00 goes through
		// and carries the preauth's card number.
		Response r = client.capture("EUR", 60.00, "1302", preauth.getTransactionId(), 1);
		assertEquals("9007", r.getResponseCode());
		r = client.capture("EUR", 40.00, "1303", preauth.getTransactionId(), 1);
		assertTrue(r.isOk());
		assertEquals(TransactionType.CAPTURE, r.getTransactionType());
		assertEquals(preauth.getCardNumber(), r.getCardNumber());

		preauth = client.preauth("1304", "EUR", 25.00, "Room-14", 1);
		r = client.preauthCancel("EUR", 25.00, "1305", preauth.getTransactionId(), 1);
		assertTrue(r.isOk());
		assertEquals(TransactionType.PREAUTH_CANCEL, r.getTransactionType());
	}

	@Test
	public void closeBatchTotalsAndClears() throws Exception {
		// Empties the shared batch so that the totals below count only this test's transactions.
		client.closeBatch(1);
		client.purchase("1401", "EUR", 10.00, 0, "R", 1, false);
		client.purchase("1402", "EUR", 5.50, 0, "R", 1, false);
		client.refund("1403", "EUR", 3.00, "R", 1);
		client.purchase("1404", "EUR", 99, 0, "R", 1, false);
		client.cancel("EUR", 20.00, "1406", client.purchase("1405", "EUR", 20.00, 0, "R", 1, false).getTransactionId(), 1);
		client.capture("EUR", 40.00, "1408", client.preauth("1407", "EUR", 50.00, "R", 1).getTransactionId(), 1);

		// Credit totals are 10.00 + 5.50 + the 40.00 capture = 55.5 over 3 transactions, and debit
		// is the 3.00 refund; the declined 99, the cancelled 20.00 and the preauth are not
		// counted.
		Response r = client.closeBatch(1);
		assertTrue(r.isOk());
		// 8018 is expected for a batch with bookings, and 8019 for the empty batch closed right
		// after it.
		assertEquals("8018", r.getResponseCode());
		assertEquals(3, r.getTotalCountCredit());
		assertEquals(55.5, r.getTotalAmountCredit(), 0.001);
		assertEquals(1, r.getTotalCountDebit());
		assertEquals(3.0, r.getTotalAmountDebit(), 0.001);

		r = client.closeBatch(1);
		assertTrue(r.isOk());
		assertEquals("8019", r.getResponseCode());
		assertEquals(0, r.getTotalCountCredit() + r.getTotalCountDebit());
	}

	@Test
	public void serviceCommands() throws Exception {
		Response r = client.status();
		assertTrue(r.isOk());
		assertEquals(TransactionType.STATUS, r.getTransactionType());

		// Cast to TecsResponse to reach the diagnosis getters; the expected values are the
		// simulator's fixed answers.
		TecsResponse d = (TecsResponse) client.diagnosis();
		assertTrue(d.isOk());
		assertEquals(TID, d.getHardwareTerminal());
		assertFalse(d.isDiagnosisReturnsDifferentTID());
		assertEquals("terminal.acme.example", d.getHost());
		assertEquals("1.30.0", d.getSwVersion());
		assertEquals("1.15.0", d.getPackageVersion());
		assertEquals("192.168.100.120", d.getTerminalIpAddress());
		assertEquals("255.255.255.0", d.getTerminalSubnetMask());
		assertEquals("192.168.100.1", d.getTerminalGateway());
		assertEquals("0C:25:76:4F:D3:C2", d.getMacAddress());
		assertEquals("P211199V00034", d.getSerialNo());

		// A client with another TID on the same gateway gets a diagnosis flagged as returning a
		// different TID.
		d = (TecsResponse) new TecsClient("3600001", PASSWORD, "localhost", attendedPort, 10000, false).diagnosis();
		assertTrue(d.isOk());
		assertTrue(d.isDiagnosisReturnsDifferentTID());

		assertEquals("9002", client.connectionStatus().getResponseCode());
		assertEquals("9002", client.openSystemMenu().getResponseCode());
		r = client.restartPaymentApplication();
		assertTrue(r.isOk());
		assertEquals(TransactionType.RESTART_APPLICATION, r.getTransactionType());
	}

	@Test
	public void wrongPasswordIsInvalidTerminal() throws Exception {
		Response r = new TecsClient(TID, "secret13", "localhost", attendedPort, 10000, false).purchase("1501", "EUR", 1, 0, "R", 1, false);
		assertFalse(r.isOk());
		assertEquals("9003", r.getResponseCode());
	}

	@Test
	public void malformedRequestGetsInvalidMessage() throws Exception {
		// The length prefix 0508 matches the 508 characters sent, but the content is no valid
		// request, so a single 993-character reply carries 9001 at characters 51 to 54.
		String reply = exchange(attendedPort, "0508" + "X".repeat(504), 1)[0];
		assertEquals(993, reply.length());
		assertEquals("9001", reply.substring(51, 55));
	}

	@Test
	public void unattendedSaleSendsStatusMessagesFirst() throws Exception {
		// Built by hand rather than through TecsClient so that every reply on the socket can be
		// read: six replies, five status messages and then the final one.
		TecsECR ecr = new TecsECR();
		ecr.setMsgType(TecsMessageType.PURCHASE);
		ecr.setTerminal(Long.parseLong(TID));
		ecr.setPassword(PASSWORD);
		ecr.setCurrency("EUR");
		ecr.setAmount(12.0);
		String[] replies = exchange(unattendedPort, ecr.generate(), 6);
		String[] codes = { "0704", "0701", "0100", "3001", "3002" };
		for (int i = 0; i < codes.length; i++) {
			// Compares characters 24 to 27 and 51 to 54 of each reply, which is 5747 with the
			// codes listed for the status messages and 0002 with 0000 for the final reply.
			assertEquals("5747" + codes[i], replies[i].substring(24, 28) + replies[i].substring(51, 55));
		}
		assertEquals("00020000", replies[5].substring(24, 28) + replies[5].substring(51, 55));

		TecsClient unattendedClient = new TecsClient(TID, PASSWORD, "localhost", unattendedPort, 10000, false);
		// Characters 4 to 23 of the final reply are the sale's id; cancelling 10.00 of the 12.00
		// sale succeeds on this gateway, where partial cancel is allowed, while the attended one
		// answers 9004.
		assertTrue(unattendedClient.cancel("EUR", 10.00, "1602", replies[5].substring(4, 24), 1).isOk());
		assertEquals("9002", unattendedClient.refund("1603", "EUR", 5.00, "R", 1).getResponseCode());
	}

	/**
	 * Sends one request and reads the given number of 993-character replies.
	 */
	private static String[] exchange(int port, String request, int replies) throws IOException {
		// All replies are read on the one connection; readFully blocks until 993 bytes have
		// arrived, or fails when the 10-second timeout runs out or the stream ends.
		try (Socket socket = new Socket("localhost", port)) {
			socket.setSoTimeout(10000);
			// ISO-8859-1 maps each character to one byte, so 508 characters go out as 508 bytes.
			socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
			DataInputStream in = new DataInputStream(socket.getInputStream());
			String[] result = new String[replies];
			for (int i = 0; i < replies; i++) {
				byte[] reply = new byte[993];
				in.readFully(reply);
				result[i] = new String(reply, StandardCharsets.ISO_8859_1);
			}
			return result;
		}
	}
}
