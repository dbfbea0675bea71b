/*
 * Builds the frames FirstDataOCP sends to the terminal. A frame is STX, a three-letter message id,
 * the fields as ASCII text, ETX and an LRC byte (XOR of every byte after STX up to and including
 * ETX). The requests:
 *   INI deviceId                   init; the terminal answers ENQ (NAK when the id is not its own)
 *   PUR amount flag reference      purchase
 *   VOI amount flag                void of the last purchase
 *   REF amount flag reference      refund
 *   CLO                            closing; no answer
 * amount is in cents, 12 digits with leading zeros (12.50 is 000000001250); flag is 1 when the
 * ECR prints the receipts, else 0; the reference runs up to ETX. Any other id is an administrative
 * request. The terminal answers a request with ACK (NAK when the LRC is wrong) and then sends its
 * reply frames (see OpenProtResponse); the ECR acknowledges each reply with a single ACK byte.
 */
package at.evronix.pos.ecr.fdi;

import java.nio.charset.StandardCharsets;

public class OpenProt {

    private static final byte STX = 2;
    private static final byte ETX = 3;
    private static final byte ACK = 6;

    public static byte[] GetInitMessage(String deviceId) {
        return frame("INI" + deviceId);
    }

    public static byte[] GetPurchaseMessage(double amount, boolean ECRPrinting, String reference) {
        return frame("PUR" + amountAndFlag(amount, ECRPrinting) + reference);
    }

    public static byte[] GetVoidMessage(double amount, boolean ECRPrinting) {
        return frame("VOI" + amountAndFlag(amount, ECRPrinting));
    }

    public static byte[] GetRefundMessage(double amount, boolean ECRPrinting, String reference) {
        return frame("REF" + amountAndFlag(amount, ECRPrinting) + reference);
    }

    public static byte[] GetAcknowledgeMessage() {
        return new byte[]{ACK};
    }

    public static byte[] GetClosingMessage() {
        return frame("CLO");
    }

    private static String amountAndFlag(double amount, boolean ECRPrinting) {
        return String.format("%012d", Math.round(amount * 100)) + (ECRPrinting ? "1" : "0");
    }

    /**
     * Puts STX in front of the text and ETX and the LRC behind it.
     */
    private static byte[] frame(String text) {
        byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
        byte[] frame = new byte[body.length + 3];
        frame[0] = STX;
        System.arraycopy(body, 0, frame, 1, body.length);
        frame[body.length + 1] = ETX;
        byte lrc = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            lrc ^= frame[i];
        }
        frame[frame.length - 1] = lrc;
        return frame;
    }
}
