/*
 * CRC-16 as XModem computes it (polynomial 0x1021, start value 0) for the serial ZVT frames.
 * update_crc adds one byte; getCrc appends the finished CRC to a frame, low byte first.
 */
package at.evronix.pos.ecr.zvt;

import java.io.ByteArrayOutputStream;

class CrcXModem {

    private static final int POLYNOMIAL = 0x1021;

    /**
     * Adds one byte to the running CRC.
     */
    static int update_crc(int crc, byte b) {
        crc ^= (b & 0xFF) << 8;
        for (int i = 0; i < 8; i++) {
            crc = (crc & 0x8000) != 0 ? (crc << 1) ^ POLYNOMIAL : crc << 1;
        }
        return crc & 0xFFFF;
    }

    /**
     * Appends the CRC to the frame, low byte first, and returns the whole frame.
     */
    static byte[] getCrc(ByteArrayOutputStream bs, int crc) {
        bs.write(crc & 0xFF);
        bs.write((crc >> 8) & 0xFF);
        return bs.toByteArray();
    }
}
