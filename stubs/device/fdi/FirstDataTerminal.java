/*
 * Stands in for the First Data payment terminal at the far end of a serial line: it opens one end
 * of a socat pseudo-terminal pair, FirstDataOCP the other. It speaks the frames that OpenProt and
 * OpenProtResponse describe: INI is answered with ENQ when the device id is its own (else NAK),
 * every other request with ACK (NAK when its LRC is wrong). A purchase, void or refund reads a test
 * card and gets a MES intermediate reply and an RSP final reply with the amount and reference;
 * a void is approved only for the amount of the last purchase. Any other request is taken as the
 * end of day: RS2 frames with the count and the total of the approved transactions. Each reply
 * waits for the ECR's ACK; CLO ends a session and needs no answer. After a request ending in OFF
 * the terminal falls silent in the middle of its intermediate reply, before ETX and LRC.
 * Start: java device.fdi.FirstDataTerminal <port> <deviceId>
 */
package device.fdi;

import at.evronix.helper.TestCards;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class FirstDataTerminal {

    private static final int STX = 2;
    private static final int ETX = 3;
    private static final int ENQ = 5;
    private static final int ACK = 6;
    private static final int NAK = 0x15;

    private final RandomAccessFile port;
    private final String deviceId;
    private long lastPurchase = -1;
    private int count;
    private long total;
    private int authCode;
    private boolean off;

    public FirstDataTerminal(String portName, String deviceId) throws IOException {
        this.port = new RandomAccessFile(portName, "rw");
        this.deviceId = deviceId;
    }

    public static void main(String[] args) throws IOException {
        new FirstDataTerminal(args[0], args[1]).run();
    }

    /**
     * Serves the ECR until the line ends.
     */
    public void run() throws IOException {
        String request;
        while ((request = readFrame()) != null) {
            System.out.println("FDI terminal << " + request);
            String id = request.substring(0, 3);
            if (id.equals("INI")) {
                port.write(request.substring(3).equals(deviceId) ? ENQ : NAK);
            } else if (!id.equals("CLO")) {
                port.write(ACK);
                off = request.endsWith("OFF");
                reply("MES", "*", "", null, ' ', "PLEASE WAIT");
                if (off) continue;
                if (id.equals("PUR") || id.equals("VOI") || id.equals("REF")) {
                    transaction(id, Long.parseLong(request.substring(3, 15)), request.substring(16));
                } else {
                    reply("RS2", "00", "", null, 'N', "COUNT " + count);
                    reply("RS2", "00", "", null, 'Y', "TOTAL " + amount(total));
                    count = 0;
                    total = 0;
                }
            }
        }
    }

    private void transaction(String id, long cents, String reference) throws IOException {
        boolean ok = !id.equals("VOI") || cents == lastPurchase;
        TestCards card = TestCards.getRandomTestCard();
        if (ok) {
            lastPurchase = id.equals("PUR") ? cents : -1;
            count++;
            total += id.equals("PUR") ? cents : -cents;
        }
        String text = (ok ? "APPROVED " : "DECLINED ") + amount(cents) + (reference.isEmpty() ? "" : " REF " + reference);
        reply("RSP", ok ? "00" : "05", ok ? String.format("%06d", ++authCode) : "", card, 'Y', text);
    }

    private static String amount(long cents) {
        return String.format(Locale.ROOT, "%.2f", cents / 100.0);
    }

    /**
     * Reads the next frame whose LRC is right and returns the text between STX and ETX; a wrong
     * LRC is answered with NAK. Null when the line ends.
     */
    private String readFrame() throws IOException {
        while (true) {
            int b;
            do {
                b = port.read();
                if (b < 0) return null;
            } while (b != STX);
            StringBuilder text = new StringBuilder();
            int lrc = ETX;
            while ((b = port.read()) != ETX) {
                if (b < 0) return null;
                text.append((char) b);
                lrc ^= b;
            }
            if (port.read() == lrc) return text.toString();
            port.write(NAK);
        }
    }

    /**
     * Sends one reply frame laid out as OpenProtResponse reads it, then waits for the ECR's ACK.
     */
    private void reply(String id, String code, String auth, TestCards card, char last, String text) throws IOException {
        String number = card == null ? "" : "XXXXXXXXXXXX" + card.getPan().substring(card.getPan().length() - 4);
        String body = String.format("%s%-2s%-6s%-16s%c%-4s%s", id, code, auth, number, last, card == null ? "" : card.getExp(), text);
        System.out.println("FDI terminal >> " + body);
        int lrc = ETX;
        for (byte b : body.getBytes(StandardCharsets.ISO_8859_1)) lrc ^= b;
        port.write(STX);
        port.write(body.getBytes(StandardCharsets.ISO_8859_1));
        if (off) return; // falls silent: no ETX, no LRC, no wait for the ACK
        port.write(ETX);
        port.write(lrc);
        int b;
        while ((b = port.read()) != ACK) {
            if (b < 0) throw new IOException("line closed");
        }
    }
}
