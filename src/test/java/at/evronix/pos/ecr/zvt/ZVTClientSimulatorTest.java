/*
 * The ZVT terminal simulator: one register session through the gateway, then its rules with the
 * register's bytes on streams. The settings are config/zvt's, written to the working directory.
 */
package at.evronix.pos.ecr.zvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.evronix.pos.gateway.Gateway;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test drives the simulator with hex-coded APDUs. exchange and apdus code and decode those
 * bytes. heads, status and find pick out the parts that the assertions compare.
 */
public class ZVTClientSimulatorTest {

    /**
     * The settings file is written to the working directory by configure and deleted by
     * removeSettings once all tests of the class have run.
     */
    private static final File SETTINGS = new File("evronix.gateway.properties");
    /**
     * The register's default replies in an exchange are twelve ACKs, so each terminal message of
     * one exchange that waits for an acknowledgement can be given one.
     */
    private static final String ACKS = "800000".repeat(12);
    // registration: password 000000, config byte, currency 0978, TLV container
    private static final String REGISTER_NO_RECEIPTS = "0600080000000009780600";
    /**
     * The only difference from the registration above is config byte 8E in place of 00. As
     * configByteBits shows, with it a payment also brings intermediate status messages (04FF) and
     * two print lines (06D3) before the completion.
     */
    private static final String REGISTER_RECEIPTS = "0600080000008E09780600";

    /**
     * Before each test, the settings are rewritten with trace number format 1 and the register is
     * registered again without receipts. Each test therefore starts from registration config byte
     * 00, whatever the previous test left behind.
     */
    @Before
    public void configure() throws Exception {
        configure("1");
        exchange(REGISTER_NO_RECEIPTS);
    }

    /**
     * The settings are copied from config/zvt with the trace number setting replaced. They are
     * stored in SETTINGS before resetConfig and the construction of a simulator, so that both
     * follow the file just written.
     */
    private static void configure(String traceNumber) throws Exception {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream("config/zvt/evronix.gateway.properties")) {
            props.load(in);
        }
        // The tests use the values 0, 1 and 2. traceNumberFormats shows which status fields each
        // of them produces.
        props.setProperty("evronix.zvt.traceNumber", traceNumber);
        try (OutputStream out = new FileOutputStream(SETTINGS)) {
            props.store(out, null);
        }
        ZVTClientSimulator.resetConfig();
        new ZVTClientSimulator();
    }

    @AfterClass
    public static void removeSettings() {
        SETTINGS.delete();
        ZVTClientSimulator.resetConfig();
    }

    /** One request, the register's replies after it; gives the terminal's messages. */
    private static List<String> exchange(String request, String replies) {
        // A fresh simulator is made for each exchange, yet what one exchange sets still holds in
        // the next. configByteBits relies on this when it registers in one exchange and pays in
        // another.
        ZVTClientSimulator simulator = new ZVTClientSimulator();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Request and replies are joined into one input stream. The register's ACKs must therefore
        // follow the request in the order in which the terminal waits for them.
        simulator.setInputStream(new ByteArrayInputStream(Helper.hexStringToByteArray(request + replies)));
        simulator.setOutputStream(out);
        simulator.processInput();
        return apdus(Helper.byteArrayToHex(out.toByteArray()));
    }

    private static List<String> exchange(String request) {
        return exchange(request, ACKS);
    }

    /**
     * The hex text of several APDUs in a row is split at the length byte, which comes after the
     * two control bytes. If that byte is FF, the next two bytes hold the length, low byte first,
     * and the header is 5 bytes instead of 3.
     */
    private static List<String> apdus(String hex) {
        List<String> apdus = new ArrayList<>();
        for (int i = 0; i < hex.length();) {
            int length = Integer.parseInt(hex.substring(i + 4, i + 6), 16);
            int head = 6;
            if (length == 255) {
                // Worked example: for 0601FF0700…, the bytes 07 then 00 are read as "00"+"07",
                // which is 7 data bytes after a 10-character header.
                length = Integer.parseInt(hex.substring(i + 8, i + 10) + hex.substring(i + 6, i + 8), 16);
                head = 10;
            }
            // Each data byte is two hex characters, so one APDU spans head plus 2·length
            // characters.
            apdus.add(hex.substring(i, i + head + 2 * length));
            i += head + 2 * length;
        }
        return apdus;
    }

    /** ACK, NAK and completion in full, the other messages by their control field. */
    private static String heads(List<String> apdus) {
        StringBuilder heads = new StringBuilder();
        for (String apdu : apdus) {
            // APDUs starting with 8 are ACK (80…) and NAK (84…) replies. 061E is an abort, whose
            // result code the tests compare, and 060F00 is a completion without data.
            boolean whole = apdu.startsWith("8") || apdu.startsWith("061E") || apdu.equals("060F00");
            heads.append(heads.length() == 0 ? "" : " ").append(whole ? apdu : apdu.substring(0, 4));
        }
        return heads.toString();
    }

    /**
     * The first status information APDU (040F) is returned, or "" if there is none, so that a
     * later find fails with a readable message.
     */
    private static String status(List<String> apdus) {
        for (String apdu : apdus) {
            if (apdu.startsWith("040F"))
                return apdu;
        }
        return "";
    }

    /**
     * The regex must contain one group. A missing match fails the test and shows both the regex
     * and the text searched.
     */
    private static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(regex + " in " + text, matcher.find());
        return matcher.group(1);
    }

    /**
     * The amount field is tag 04 followed by six BCD bytes; for example, 000000001250 is printed
     * on the receipt as EUR 12.50.
     */
    private static String amount(String bcd) {
        return "04" + bcd;
    }

    /**
     * Messages are read from a live connection one at a time: a 3-byte header, two more length
     * bytes when the length is FF, then the data. Each message other than an ACK is acknowledged
     * with 800000. Reading stops after a completion (060F…) or an abort (061E…).
     */
    private static List<String> readUntilCompletion(InputStream in, OutputStream out) throws Exception {
        List<String> apdus = new ArrayList<>();
        while (apdus.isEmpty() || !apdus.get(apdus.size() - 1).matches("06(0F|1E).*")) {
            byte[] head = in.readNBytes(3);
            int length = head[2] & 0xFF;
            byte[] longLength = length == 255 ? in.readNBytes(2) : new byte[0];
            if (length == 255)
                length = (longLength[0] & 0xFF) + (longLength[1] & 0xFF) * 256;
            String apdu = Helper.byteArrayToHex(head) + Helper.byteArrayToHex(longLength)
                    + Helper.byteArrayToHex(in.readNBytes(length));
            apdus.add(apdu);
            // ACKs are not acknowledged themselves. Answering them would put extra bytes in front
            // of the terminal's next expected reply.
            if (!apdu.startsWith("80"))
                out.write(Helper.hexStringToByteArray("800000"));
        }
        return apdus;
    }

    @Test
    public void registerSessionThroughTheGateway() throws Exception {
        // Port 0 makes the system pick a free port, which the register socket then reads from the
        // server.
        try (ServerSocket server = new ServerSocket(0)) {
            // Gateway.serve blocks while it serves connections with the simulator class named
            // here. Closing the server socket at the end of the try makes it throw, and the
            // exception is ignored.
            Thread gateway = new Thread(() -> {
                try {
                    Gateway.serve(server, ZVTClientSimulator.class.getName());
                } catch (Exception e) {
                    // the server socket was closed
                }
            });
            // As a daemon thread, the gateway does not keep the JVM running if serve never
            // returns.
            gateway.setDaemon(true);
            gateway.start();
            try (Socket register = new Socket("localhost", server.getLocalPort())) {
                // The 20-second read timeout makes a gateway that stops answering fail the test
                // instead of hanging it.
                register.setSoTimeout(20000);
                InputStream in = register.getInputStream();
                OutputStream out = register.getOutputStream();
                out.write(Helper.hexStringToByteArray(REGISTER_RECEIPTS));
                // The completion of the registration carries the data 2952500123, the same
                // terminal ID that the payment status below contains.
                assertEquals("800000 060F052952500123", String.join(" ", readUntilCompletion(in, out)));

                // Payment request: length 0A, the amount 12.50 (04…) and currency 0978 (49…).
                out.write(Helper.hexStringToByteArray("06010A04000000001250490978"));
                List<String> apdus = readUntilCompletion(in, out);
                assertEquals("800000 04FF 04FF 04FF 040F 06D3 06D3 060F00", heads(apdus));
                String status = status(apdus);
                // Result code 27 00 must come straight after the status length byte and be
                // followed by the amount that was paid.
                find("^040F..(27)00" + amount("000000001250"), status);
                // The terminal ID (29) is followed by a receipt number (87) with four digits, the
                // first of them 0, and then by trace field 0B with zeros, as format 1 of the trace
                // number gives.
                find("(29)52500123870\\d{3}0B000000", status);
                find("1F2B04(\\d{8})", status);
                // The sixth message, which is the first print line, uses the long length form.
                assertTrue(apdus.get(5).startsWith("06D3FF"));
                // The second print line is read as code page 437 text and must show the amount.
                assertTrue(new String(Helper.hexStringToByteArray(apdus.get(6)), "IBM437").contains("EUR 12.50"));

                // Shutting down the register's output side ends the session. The terminal side
                // then closes, so the read returns -1.
                register.shutdownOutput();
                assertEquals(-1, in.read());
            }
        }
    }

    @Test
    public void lengthChecks() {
        // A registration with too little data is answered with NAK 849A00, as is the reversal on
        // the next line.
        assertEquals("849A00", heads(exchange("0600020000")));
        assertEquals("849A00", heads(exchange("063003000000")));
        // An unknown command class (0699) gets a different NAK, 848300.
        assertEquals("848300", heads(exchange("069900")));
        ZVTClientSimulator simulator = new ZVTClientSimulator();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        simulator.setOutputStream(out);
        // processInput with a hex string handles one message. A bare control field and a length
        // byte of 09 with only 7 data bytes each get 849A00.
        simulator.processInput("0601");
        simulator.processInput("06010904000000001250");
        assertEquals("849A00 849A00", heads(apdus(Helper.byteArrayToHex(out.toByteArray()))));
        // the long form: FF and two length bytes, low byte first
        List<String> apdus = exchange("0601FF070004000000001250");
        // With registration config byte 00 (see configure), a payment gives only status
        // information and the completion, with no intermediate status or print lines.
        assertEquals("800000 040F 060F00", heads(apdus));
        find("(27)00" + amount("000000001250"), status(apdus));
    }

    @Test
    public void bmpAndTlvParsing() {
        // payment type (fixed), additional text (LLLVAR), PAN (LLVAR), a TLV container with an 81
        // length holding a constructed tag with an 82 length around the reference, amount, currency
        String bmps = "1940" + "3CF0F0F3414243" + "22F0F21234" + "06810A" + "608200061F3B03414243"
                + amount("000000001250");
        // calcAPDULength supplies the length field for the data built above.
        List<String> apdus = exchange("0601" + Helper.calcAPDULength(bmps + "490978") + bmps + "490978");
        assertEquals("800000 040F 060F00", heads(apdus));
        find("(27)00" + amount("000000001250"), status(apdus));
        find("(1F3B03414243)", status(apdus));
        // The same request with a currency other than the registered 0978 is refused with 846F00.
        assertEquals("846F00", heads(exchange("0601" + Helper.calcAPDULength(bmps + "490840") + bmps + "490840")));
    }

    @Test
    public void configByteBits() {
        // Config byte 08 turns on the intermediate status messages but not the print lines.
        exchange("0600080000000809780600");
        assertEquals("800000 04FF 04FF 04FF 040F 060F00", heads(exchange("06010704000000001250")));
        exchange(REGISTER_RECEIPTS);
        assertEquals("800000 04FF 04FF 04FF 040F 06D3 06D3 060F00", heads(exchange("06010704000000001250")));
        // With receipts enabled, command 0670 gives two intermediate status messages and one print
        // line.
        assertEquals("800000 04FF 04FF 06D3 060F00", heads(exchange("067000")));
        // 0602 is answered with an ACK only. After it, a payment goes back to plain status and
        // completion, so the registration's settings no longer apply.
        assertEquals("800000", heads(exchange("060200")));
        assertEquals("800000 040F 060F00", heads(exchange("06010704000000001250")));
    }

    @Test
    public void testAmountsAbortAndFail() {
        // The amount 99.00 makes the payment abort with result code 6C, and 99.10 with FF.
        assertEquals("800000 040F 061E016C", heads(exchange("06010704000000009900")));
        assertEquals("800000 040F 061E01FF", heads(exchange("06010704000000009910")));
    }

    @Test
    public void traceNumberFormats() throws Exception {
        // Format 1 puts zeros in 0B and the trace as an 8-digit TLV tag 1F2B.
        String status = status(exchange("06010704000000001250"));
        find("87\\d{4}(0B000000)8A", status);
        find("1F2B04(\\d{8})", status);
        // configure replaces the settings, so the register has to register again before the
        // payment.
        configure("0");
        exchange(REGISTER_NO_RECEIPTS);
        status = status(exchange("06010704000000001250"));
        // Format 0 gives neither a 0B field nor a 1F2B tag, so 8A follows the receipt number
        // directly.
        find("87\\d{4}(8A)", status);
        assertFalse(status.contains("1F2B"));
        configure("2");
        exchange(REGISTER_NO_RECEIPTS);
        // Format 2 puts a 6-digit trace in 0B, before the TLV container that holds 1F3B.
        find("(0B\\d{6})06..1F3B", status(exchange("06010704000000001250")));
    }

    @Test
    public void reversalOnlyOfTheLastReceipt() {
        String receiptNo = find("2952500123" + "87(\\d{4})", status(exchange("06010704000000001250")));
        // Another receipt number comes from the one received plus one; for example, 0005 gives
        // 0006.
        String other = String.format("%04d", Integer.parseInt(receiptNo) + 1);
        // A reversal of any receipt other than the last is aborted with B5. The last one succeeds
        // once, and a second reversal of it is refused with B5 as well.
        assertEquals("800000 040F 061E01B5", heads(exchange("063006000000" + "87" + other)));
        assertEquals("800000 040F 060F00", heads(exchange("063006000000" + "87" + receiptNo)));
        assertEquals("800000 040F 061E01B5", heads(exchange("063006000000" + "87" + receiptNo)));
    }

    @Test
    public void bookTotalAndPreAuthReversalByTrace() {
        // The 0622 request for 50.00 returns a 10-byte trace in TLV tag 1F2B, which the follow-up
        // requests must quote.
        String trace = find("1F2B0A(\\d{20})", status(exchange("06220704000000005000")));
        // TLV container 06 with length 0D holds tag 1F2B, its length 0A and the 10 trace bytes.
        String tlv = "060D1F2B0A" + trace;
        assertEquals("800000 040F 061E0105", heads(exchange("062412870001" + tlv))); // no amount
        // Booking 60.00 against a trace of 50.00 is refused with 05. 40.00 is accepted, and a
        // second booking of 10.00 on the same trace is refused.
        assertEquals("800000 040F 061E0105", heads(exchange("06241987000104000000006000" + tlv)));
        List<String> apdus = exchange("06241987000104000000004000" + tlv);
        assertEquals("800000 040F 060F00", heads(apdus));
        find("(27)00" + amount("000000004000"), status(apdus));
        assertEquals("800000 040F 061E0105", heads(exchange("06241987000104000000001000" + tlv)));

        trace = find("1F2B0A(\\d{20})", status(exchange("06220704000000005000")));
        // A 0625 request for the full 50.00 on a fresh trace succeeds once; repeating it with the
        // same trace is refused with 05.
        assertEquals("800000 040F 060F00", heads(exchange("06251987000104000000005000060D1F2B0A" + trace)));
        assertEquals("800000 040F 061E0105", heads(exchange("06251987000104000000005000060D1F2B0A" + trace)));
    }

    @Test
    public void totalsAndEndOfDay() {
        // An end of day first brings the totals to zero, whatever earlier tests left.
        exchange("065003000000");
        exchange("06010704000000001250");
        // 0631 with 5.00 lowers the total: 12.50 − 5.00 = 7.50.
        exchange("06310A00000004000000000500");
        find("^040F..27000C.{6}0D.{4}4909780B000000(" + amount("000000000750") + ")",
                status(exchange("061003000000")));
        // The end of day reports the 7.50 as well, and the totals read after it are 0.
        find("(" + amount("000000000750") + ")", status(exchange("065003000000")));
        find("(" + amount("000000000000") + ")", status(exchange("061003000000")));
        // After the end of day, the next payment gets receipt number 0002.
        find("2952500123(870002)", status(exchange("06010704000000001250")));
    }

    @Test
    public void readAfterTheReadTimeoutAndOnAReadError() throws Exception {
        // The socket pair connected through the server stands in for the register (client side)
        // and the terminal (accepted side).
        try (ServerSocket server = new ServerSocket(0);
             Socket register = new Socket("localhost", server.getLocalPort());
             Socket terminal = server.accept()) {
            ZVTClientSimulator simulator = new ZVTClientSimulator();
            simulator.setInputStream(terminal.getInputStream());
            try {
                // If no byte arrives within 100 ms, readByte throws TimeoutException.
                simulator.readByte(100); // the register is idle
                fail();
            } catch (TimeoutException e) {
                // the read timeout
            }
            register.getOutputStream().write(Helper.hexStringToByteArray("060200"));
            // Bytes that arrive after a timeout are still read, one byte per call.
            assertEquals(0x06, simulator.readByte(5000));
            assertEquals(0x02, simulator.readByte(5000));
        }

        // a broken connection ends the session: nothing is dispatched, the socket is closed
        ZVTClientSimulator simulator = new ZVTClientSimulator();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This stream fails on every read.
        simulator.setInputStream(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("Connection reset");
            }
        });
        simulator.setOutputStream(out);
        // The unconnected socket is closed by processInput when the read fails.
        Socket socket = new Socket();
        simulator.setClientSocket(socket);
        simulator.processInput();
        assertEquals("", Helper.byteArrayToHex(out.toByteArray()));
        assertTrue(socket.isClosed());
    }

    @Test
    public void messageResentWithoutAck() {
        // The register answers the registration with three NAKs. Each NAK makes the terminal send
        // the completion again, so it is sent four times in all.
        List<String> apdus = exchange("0600060000000E0978", "849A00".repeat(3));
        assertEquals("800000 060F 060F 060F 060F", heads(apdus));
    }
}
