/*
 * Byte, hex, BCD and length helpers for building and reading ZVT APDUs. Hex strings are upper
 * case, two digits per byte.
 */
package at.evronix.pos.ecr.zvt;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class Helper {

    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static byte[] byteListToByteArray(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        int i = 0;
        for (byte b : list) {
            bytes[i++] = b;
        }
        return bytes;
    }

    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static int getUnsignedByte(byte b) {
        return b & 0xFF;
    }

    /**
     * Reads BCD digits as cents, e.g. "000000001250" gives 12.5. An empty string throws.
     */
    public static double BCDAmountToDouble(String bcd) {
        return Long.parseLong(bcd) / 100.0;
    }

    /**
     * The amount in cents as the 6-byte BCD of the amount BMP, e.g. 12.5 gives "000000001250".
     */
    public static String getBCDAmount(Double amount) {
        return String.format("%012d", Math.round(amount * 100));
    }

    /**
     * LLVAR length of hex data, each decimal digit prefixed with F, e.g. 8 bytes gives "F0F8".
     */
    public static String calcLLVARLength(String hex) {
        int length = hex.length() / 2;
        return "F" + length / 10 + "F" + length % 10;
    }

    /**
     * BER-TLV length of hex data: one byte below 128, else 81 or 82 followed by the length.
     */
    public static String calcTLVLength(String hex) {
        int length = hex.length() / 2;
        if (length < 128)
            return String.format("%02X", length);
        else if (length < 256)
            return String.format("81%02X", length);
        return String.format("82%04X", length);
    }

    /**
     * APDU length of hex data: one byte below 255, else FF and two bytes, low byte first.
     */
    public static String calcAPDULength(String hex) {
        int length = hex.length() / 2;
        if (length < 255)
            return String.format("%02X", length);
        return String.format("FF%02X%02X", length & 0xFF, length >> 8);
    }

    /**
     * The bytes of a text for the terminal: code page 437 or ISO-8859-1.
     */
    public static byte[] decodeString(String text, boolean codepage437) {
        return text.getBytes(codepage437 ? Charset.forName("IBM437") : StandardCharsets.ISO_8859_1);
    }

    public static String hexToASCII(String hex) {
        return new String(hexStringToByteArray(hex), StandardCharsets.ISO_8859_1);
    }
}
