/*
 * The ZVT bitmaps (BMP): tag byte, data length in bytes and how that length is given (FIXED,
 * LLVAR, LLLVAR or TLV). For the variable ones, length holds the length last parsed. toString
 * gives the tag byte as two hex digits.
 */
package at.evronix.pos.ecr.zvt;

public enum BMP {
    TIMEOUT(0x01, 1, "FIXED"),
    MAX_STATUS_INFOS(0x02, 1, "FIXED"),
    SERVICE_BYTE(0x03, 1, "FIXED"),
    AMOUNT(0x04, 6, "FIXED"),
    TLV_CONTAINER(0x06, 0, "TLV"),
    TRACE(0x0B, 3, "FIXED"),
    TIME(0x0C, 3, "FIXED"),
    DATE(0x0D, 2, "FIXED"),
    EXPIRE(0x0E, 2, "FIXED"),
    PAYMENT_TYPE(0x19, 1, "FIXED"),
    PAN(0x22, 0, "LLVAR"),
    RESULT_CODE(0x27, 1, "FIXED"),
    TERMINAL_ID(0x29, 4, "FIXED"),
    TRACE_ORIGINAL(0x37, 3, "FIXED"),
    ADDITIONAL_TEXT(0x3C, 0, "LLLVAR"),
    CC(0x49, 2, "FIXED"),
    RECEIPT_NO(0x87, 2, "FIXED"),
    CARD_TYPE(0x8A, 1, "FIXED"),
    CARD_NAME(0x8B, 0, "LLVAR"),
    RESULT_CODE_AS(0xA0, 1, "FIXED");

    public final int BMP;
    public int length;
    public final String type;

    BMP(int bmp, int length, String type) {
        this.BMP = bmp;
        this.length = length;
        this.type = type;
    }

    @Override
    public String toString() {
        return String.format("%02X", BMP);
    }
}
