/*
 * Runs FirstDataOCP against the First Data terminal stand-in on a socat pseudo-terminal pair, and
 * checks the frames OpenProt builds and OpenProtResponse parses.
 */
package at.evronix.pos.ecr.fdi;

import at.evronix.pos.ecr.Response;
import device.fdi.FirstDataTerminal;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

public class FirstDataOCPTest {

    /**
     * One socat pair and one terminal thread serve every test in the class. ecrPort is the end
     * that FirstDataOCP opens.
     */
    private static Process socat;
    private static String ecrPort;

    @BeforeClass
    public static void startTerminal() throws Exception {
        File dir = Files.createTempDirectory("fdi").toFile();
        ecrPort = dir + "/ttyECR";
        String terminalPort = dir + "/ttyFDI";
        // socat creates two linked pseudo-terminals and exposes them as symlinks in the temporary
        // folder.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + ecrPort, "pty,raw,echo=0,link=" + terminalPort).start();
        // Waits up to 50 × 100 ms for both links to appear before anything opens them.
        for (int i = 0; i < 50 && !(new File(ecrPort).exists() && new File(terminalPort).exists()); i++) {
            Thread.sleep(100);
        }
        // RXTX only lists the ports named in this property, so ecrPort must be set before the
        // first port is opened. A path not on the list cannot be opened, as the last test shows.
        System.setProperty("gnu.io.rxtx.SerialPorts", ecrPort);
        // The terminal answers device id 7, the id the tests pass to FirstDataOCP; id 8 gets a
        // NAK.
        FirstDataTerminal terminal = new FirstDataTerminal(terminalPort, "7");
        Thread thread = new Thread(() -> {
            try {
                terminal.run();
            } catch (Exception e) {
                // the line ended
            }
        });
        // As a daemon, the terminal thread does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    @AfterClass
    public static void stopTerminal() {
        socat.destroy();
    }

    /**
     * The text is copied into a 250-byte buffer that is zero-filled after it.
     */
    private static byte[] frame(String text) {
        byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
        return Arrays.copyOf(body, 250);
    }

    @Test
    public void purchaseCancelRefundAndEndOfDay() throws Exception {
        FirstDataOCP ocp = new FirstDataOCP(ecrPort, 7);
        Response purchase = ocp.purchase("1", "EUR", 12.50, 0, "R-1001", 1, false);
        assertTrue(purchase.isOk());
        assertEquals("APPROVED 12.50 REF R-1001", purchase.getResponseText());
        // A purchase closes the port when it ends.
        assertFalse(ocp.serialPortOpened);

        Response cancel = ocp.cancel("EUR", 12.50, "2", "R-1001", 1);
        assertTrue(cancel.isOk());
        assertFalse(cancel.isSignature());
        Response refund = ocp.refund("3", "EUR", 5.00, "R-1002", 1);
        assertTrue(refund.isOk());
        // Of the two, only the refund answer asks for a signature.
        assertTrue(refund.isSignature());

        // the end of day sends a message and two RS2 frames; all must be read, or the next init fails
        ocp.doAdministrativeTransaction(new byte[]{2, 'E', 'O', 'D', 3, 'E' ^ 'O' ^ 'D' ^ 3});
        ocp.close();
        // This purchase only succeeds if the end of day left no unread frames on the line.
        assertTrue(ocp.purchase("4", "EUR", 1.00, 0, "R-1003", 1, false).isOk());
    }

    @Test
    public void framesCarryCentsPrintingFlagReferenceAndLrc() {
        // The frame is STX, PUR, 12.50 as 1250 cents in 12 digits, 1 for printing, the reference
        // AB, ETX, and the LRC 0x60 as the last byte.
        assertArrayEquals(new byte[]{2, 'P', 'U', 'R', '0', '0', '0', '0', '0', '0', '0', '0', '1', '2', '5', '0', '1', 'A', 'B', 3, 0x60},
                OpenProt.GetPurchaseMessage(12.50, true, "AB"));
        // 1.15 becomes 000000000115, and 0 marks printing as off. The substring stops before the
        // LRC.
        assertEquals("\2VOI0000000001150\3", new String(OpenProt.GetVoidMessage(1.15, false), StandardCharsets.ISO_8859_1).substring(0, 18));
    }

    @Test
    public void parsesFinalIntermediateAndDeclinedReplies() {
        // After RSP come the code 00, the authorisation code 000042, the 16-character card number,
        // one flag character, the expiry 2912 (read as 12/29) and the text.
        OpenProtResponse approved = new OpenProtResponse(frame("\2RSP00000042XXXXXXXXXXXX1234Y2912APPROVED 12.50"));
        assertTrue(approved.isOk());
        assertEquals("000042", approved.getAuthCode());
        assertEquals("XXXXXXXXXXXX1234", approved.getCardNumber());
        assertEquals("12/29", approved.getExpiry());
        assertEquals("APPROVED 12.50", approved.getResponseText());

        // In a MES frame the code is * and the text is taken after the run of blanks.
        OpenProtResponse intermediate = new OpenProtResponse(frame("\2MES*                            PLEASE WAIT"));
        assertEquals("*", intermediate.getResponseCode());
        assertEquals("PLEASE WAIT", intermediate.getResponseText());

        // Code 05 is not OK.
        OpenProtResponse declined = new OpenProtResponse(frame("\2RSP05      XXXXXXXXXXXX1234Y2912DECLINED 3.00"));
        assertFalse(declined.isOk());
        assertEquals("05", declined.getResponseCode());
    }

    @Test
    public void aPortHeldByAnotherOwnerIsOpenedOnceItIsFree() throws Exception {
        FirstDataOCP ocp = new FirstDataOCP(ecrPort, 7);
        // Closing frees the port. holder then opens it again, so ocp's purchase cannot open it and
        // returns a response with an empty code.
        ocp.closeSerialPort();
        // another owner holds the port when the purchase opens it again
        FirstDataOCP holder = new FirstDataOCP(ecrPort, 7);
        assertEquals("", ocp.purchase("1", "EUR", 1.00, 0, "R-1", 1, false).getResponseCode());
        holder.closeSerialPort();
        // Once holder has closed the port, the same ocp can open it and the purchase succeeds.
        assertTrue(ocp.purchase("2", "EUR", 1.00, 0, "R-2", 1, false).isOk());
    }

    @Test(timeout = 30000)
    public void failedHandshakeSilentTerminalOrUnlistedPortGivesTheEmptyResponse() throws Exception {
        // the terminal answers the init of another device id with NAK instead of ENQ
        FirstDataOCP otherDevice = new FirstDataOCP(ecrPort, 8);
        assertEquals("", otherDevice.purchase("1", "EUR", 12.50, 0, "R-1", 1, false).getResponseCode());
        otherDevice.closeSerialPort();

        // a request with a wrong LRC is answered with NAK instead of ACK; the port is closed anyway
        FirstDataOCP ocp = new FirstDataOCP(ecrPort, 7);
        // 0 is not the frame's LRC.
        assertEquals("", ocp.doTransaction(new byte[]{2, 'P', 'U', 'R', 3, 0}).getResponseCode());
        assertFalse(ocp.serialPortOpened);

        // the terminal falls silent in the middle of its intermediate reply: the read times out and
        // the transaction ends
        FirstDataOCP silent = new FirstDataOCP(ecrPort, 7);
        // comm is the serial port, and its 1 s receive timeout makes the stalled read end well
        // inside the test's 30 s limit.
        silent.comm.enableReceiveTimeout(1000);
        assertEquals("", silent.purchase("1", "EUR", 12.50, 0, "OFF", 1, false).getResponseCode());
        assertFalse(silent.serialPortOpened);

        // The path with the extra X is not in the RXTX port list, so it cannot be opened and the
        // purchase returns an empty code.
        FirstDataOCP unlisted = new FirstDataOCP(ecrPort + "X", 7);
        assertEquals("", unlisted.purchase("1", "EUR", 12.50, 0, "R-1", 1, false).getResponseCode());
        assertFalse(unlisted.serialPortOpened);
    }
}
