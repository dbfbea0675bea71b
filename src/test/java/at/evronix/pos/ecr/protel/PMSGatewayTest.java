/*
 * The PMS bridge as a user runs it: two Gateway mains, each in its own JVM and folder (copies of
 * config/tecs and config/pms on free ports, alive interval 1.5 s), the PMS gateway's TecsClient
 * talking to the TECS simulator; a PMS client sends zero-terminated XML on one connection. One
 * case starts a third, a PMS gateway without the alive setting and with no TECS gateway behind it.
 */
package at.evronix.pos.ecr.protel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.evronix.pos.gateway.Gateway;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class PMSGatewayTest {

	/**
	 * These are shared by all tests. pmsDir is kept so the alive test can read the PMS gateway's
	 * log.
	 */
	private static Process tecs;
	private static Process pms;
	private static Path pmsDir;
	private static int pmsPort;

	@BeforeClass
	public static void startGateways() throws Exception {
		// The TECS gateway starts first, so the PMS gateway finds it listening on the port
		// appended to its evronix.properties.
		int tecsPort = freePort();
		tecs = startGateway(copyConfig("tecs", "evronix.gateway.port=" + tecsPort), tecsPort);
		pmsPort = freePort();
		pmsDir = copyConfig("pms", "evronix.gateway.port=" + pmsPort + "\nevronix.gateway.pms.alive=1500");
		// The leading newline keeps the appended line from joining a last line that has no line
		// break.
		Files.writeString(pmsDir.resolve("evronix.properties"), "\nevronix.tecs.port=" + tecsPort + "\n", StandardOpenOption.APPEND);
		pms = startGateway(pmsDir, pmsPort);
	}

	@AfterClass
	public static void stopGateways() {
		tecs.destroy();
		pms.destroy();
	}

	private static int freePort() throws IOException {
		// The socket is closed before returning, so the gateway can bind the port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** A copy of config/NAME in a new folder, its gateway settings overridden. */
	private static Path copyConfig(String name, String overrides) throws IOException {
		Path dir = Files.createTempDirectory(name + "-gateway");
		// try-with-resources closes the directory stream. Only entries at the top level of the
		// folder are copied.
		try (var files = Files.list(Paths.get("config", name))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, dir.resolve(file.getFileName()));
			}
		}
		// The overrides are appended after the copied lines. Properties.load keeps the last value
		// of a repeated key, so they win.
		Files.writeString(dir.resolve("evronix.gateway.properties"), "\n" + overrides + "\n", StandardOpenOption.APPEND);
		return dir;
	}

	private static Process startGateway(Path dir, int port) throws Exception {
		// --add-exports opens that JDK-internal package to classpath code in the child. Output and
		// errors go to the folder's gateway.log.
		Process gateway = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-exports", "java.base/sun.net.www.protocol.http=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
				Gateway.class.getName()).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("gateway.log").toFile()).start();
		// Probes up to 150 × 100 ms and returns as soon as the gateway accepts a connection;
		// otherwise it throws.
		for (int i = 0; i < 150; i++) {
			try (Socket probe = new Socket("localhost", port)) {
				return gateway;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("gateway in " + dir + " did not start");
	}

	/** Sends the message with its zero byte and returns the answer up to the next one. */
	private static String send(Socket socket, String message) throws IOException {
		socket.getOutputStream().write((message + "\0").getBytes(StandardCharsets.ISO_8859_1));
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// Reading stops at the zero byte (0) and at end of stream (-1), so an answer that never
		// arrives before the gateway closes comes back as "".
		for (int c = in.read(); c > 0; c = in.read()) {
			answer.write(c);
		}
		return answer.toString(StandardCharsets.ISO_8859_1);
	}

	/** The root element of an answer; fails unless it is well-formed XML. */
	private static Element parse(String answer) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(answer.getBytes(StandardCharsets.ISO_8859_1)))
				.getDocumentElement();
	}

	private static Element answer(Socket socket, String message) throws Exception {
		return parse(send(socket, message));
	}

	private static Socket connect() throws IOException {
		Socket socket = new Socket("localhost", pmsPort);
		// Without the 20 s read timeout, a missing answer would block forever; with it, the read
		// throws SocketTimeoutException.
		socket.setSoTimeout(20000);
		return socket;
	}

	private static String receipt(Element answer, String name) {
		// Takes the first element of that name; if there is none, item(0) is null and the call
		// throws.
		return answer.getElementsByTagName(name).item(0).getTextContent();
	}

	@Test
	public void greetingAliveAndDebitOfTheDefaultTerminal() throws Exception {
		try (Socket socket = connect()) {
			Element greeting = answer(socket, "<Greeting/>");
			assertEquals("Greeting", greeting.getTagName());
			assertEquals("HPG ECR-API", greeting.getAttribute("Name"));
			assertEquals("120", greeting.getAttribute("Timeout"));
			// Alive is compared as raw text, since its form is fixed.
			assertEquals("<Alive />", send(socket, "<Alive/>"));

			String raw = send(socket, "<Debit Amount=\"98.1\" Sequence=\"1\" ChainSequence=\"1001\"/>");
			// The raw answer escapes the receipts' carriage returns as &#13;, and the parser turns
			// them back into \r, as checked below.
			assertTrue(raw, raw.contains("&#13;"));
			Element debit = parse(raw);
			assertEquals("Debit", debit.getTagName());
			// The request has no TerminalID, so the answer carries the default terminal's id.
			assertEquals("88091234", debit.getAttribute("TerminalID"));
			assertEquals("1001", debit.getAttribute("ChainSequence"));
			assertEquals("XXXXXXXXXXXX0011", debit.getAttribute("CardMasked"));
			assertEquals("20291231", debit.getAttribute("Expiry"));
			assertEquals("MC", debit.getAttribute("CardType"));
			assertTrue(receipt(debit, "HotelReceipt"), receipt(debit, "HotelReceipt").startsWith("MERCHANT COPY\r"));
			assertTrue(receipt(debit, "GuestReceipt"), receipt(debit, "GuestReceipt").startsWith("CUSTOMER COPY\r"));
			assertTrue(receipt(debit, "GuestReceipt").contains("EUR 98.10"));
		}
	}

	@Test
	public void configuredTerminalTakesItsPasswordAndHeaders() throws Exception {
		try (Socket socket = connect()) {
			Element debit = answer(socket, "<Debit TerminalID=\"88091234\" Amount=\"97.2\" Sequence=\"2\" ChainSequence=\"1101\"/>");
			assertEquals("Debit", debit.getTagName());
			assertEquals("MD", debit.getAttribute("CardType"));
			// Only the explicitly named terminal gets the configured header lines before the copy
			// label.
			assertTrue(receipt(debit, "HotelReceipt").startsWith("Hotel Alpenblick\rDorfstrasse 1\r6370 Kitzbuehel\rMERCHANT COPY"));
			assertTrue(receipt(debit, "GuestReceipt").startsWith("Hotel Alpenblick\rDorfstrasse 1\r6370 Kitzbuehel\rCUSTOMER COPY"));

			// An unknown terminal is still answered with a Debit element, which carries the fault
			// text and echoes the id.
			Element unknown = answer(socket, "<Debit TerminalID=\"88099999\" Amount=\"10\" Sequence=\"3\" ChainSequence=\"1102\"/>");
			assertEquals("Debit", unknown.getTagName());
			assertEquals("Invalid Configuration", unknown.getAttribute("FaultText"));
			assertEquals("88099999", unknown.getAttribute("TerminalID"));
		}
	}

	@Test
	public void chainedTransactionsAndTheErrorAnswer() throws Exception {
		try (Socket socket = connect()) {
			assertEquals("Authorisation", answer(socket, "<Authorisation Amount=\"50.00\" Sequence=\"4\" ChainSequence=\"1201\"/>").getTagName());
			// The completion shares ChainSequence 1201 with the authorisation and settles 40.00 of
			// the 50.00.
			Element completion = answer(socket, "<Completion Amount=\"40.00\" Sequence=\"5\" ChainSequence=\"1201\"/>");
			assertEquals("Completion", completion.getTagName());
			assertTrue(receipt(completion, "HotelReceipt").contains("EUR 40.00"));

			assertEquals("Debit", answer(socket, "<Debit Amount=\"20.00\" Sequence=\"6\" ChainSequence=\"1202\"/>").getTagName());
			assertEquals("Void", answer(socket, "<Void Amount=\"20.00\" Sequence=\"7\" ChainSequence=\"1202\"/>").getTagName());
			// A second Void on chain 1202 is answered with an Error element that echoes the
			// terminal and sequence.
			Element error = answer(socket, "<Void TerminalID=\"88091234\" Amount=\"20.00\" Sequence=\"8\" ChainSequence=\"1202\"/>");
			assertEquals("Error", error.getTagName());
			assertEquals("88091234", error.getAttribute("TerminalID"));
			assertEquals("8", error.getAttribute("Sequence"));
			assertEquals("9006", error.getAttribute("FaultCode"));
			assertEquals("TRANSACTION ALREADY CANCELLED", error.getAttribute("FaultText"));

			assertEquals("Credit", answer(socket, "<Credit Amount=\"15.00\" Sequence=\"9\" ChainSequence=\"1203\"/>").getTagName());
		}
	}

	@Test
	public void refusedUnknownAndMalformedMessages() throws Exception {
		try (Socket socket = connect()) {
			for (String refused : new String[] { "TopUp", "Cancel" }) {
				// Each refused message is answered under its own tag with FaultCode 1, echoing the
				// chain.
				Element answer = answer(socket, "<" + refused + " TerminalID=\"88091234\" Sequence=\"10\" ChainSequence=\"1301\"/>");
				assertEquals(refused, answer.getTagName());
				assertEquals("1", answer.getAttribute("FaultCode"));
				assertEquals("Not Supported", answer.getAttribute("FaultText"));
				assertEquals("1301", answer.getAttribute("ChainSequence"));
			}
			// An unfinished element and a Refund both get an empty answer. The connection stays
			// usable, as the Alive after them shows.
			assertEquals("", send(socket, "<Debit Amount=\"10\""));
			assertEquals("", send(socket, "<Refund/>"));
			assertEquals("<Alive />", send(socket, "<Alive/>"));
		}
	}

	@Test
	public void settingsWithoutAliveAndAnUnreachableTerminal() throws Exception {
		int port = freePort();
		Path dir = copyConfig("pms", "evronix.gateway.port=" + port);
		Path settings = dir.resolve("evronix.gateway.properties");
		// Prefixing # comments the alive setting out, so this gateway runs without it.
		Files.writeString(settings, Files.readString(settings).replace("evronix.gateway.pms.alive", "#evronix.gateway.pms.alive"));
		// The freed port has nothing listening, so the debit's fault text reports the refused
		// connection.
		Files.writeString(dir.resolve("evronix.properties"), "\nevronix.tecs.port=" + freePort() + "\n", StandardOpenOption.APPEND);
		Process gateway = startGateway(dir, port);
		try (Socket socket = new Socket("localhost", port)) {
			socket.setSoTimeout(20000);
			assertEquals("Greeting", answer(socket, "<Greeting/>").getTagName());
			Element debit = answer(socket, "<Debit Amount=\"10\" Sequence=\"1\" ChainSequence=\"1401\"/>");
			assertEquals("Debit", debit.getTagName());
			assertEquals("1", debit.getAttribute("FaultCode"));
			assertTrue(debit.getAttribute("FaultText"), debit.getAttribute("FaultText").contains("Connection refused"));
		} finally {
			gateway.destroy();
		}
	}

	@Test
	public void aliveTaskReportsAFullIntervalWithoutMessages() throws Exception {
		try (Socket socket = connect()) {
			// The report names the socket by its local port, so it matches only this test's
			// connection.
			String report = "No message from PMS Socket[addr=/127.0.0.1,port=" + socket.getLocalPort() + ",";
			// Six Alives 500 ms apart keep every 1.5 s interval busy, so no report appears; the
			// 2.5 s of silence that follows spans a full interval and produces one.
			for (int i = 0; i < 6; i++) {
				send(socket, "<Alive/>");
				Thread.sleep(500);
			}
			assertFalse(Files.readString(pmsDir.resolve("gateway.log")).contains(report));
			Thread.sleep(2500);
			assertTrue(Files.readString(pmsDir.resolve("gateway.log")).contains(report));
		}
	}
}
