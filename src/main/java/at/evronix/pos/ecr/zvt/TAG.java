/*
 * The ZVT TLV tags the simulator reads and writes inside the TLV container (BMP 06). toString
 * gives the tag as hex, two or four digits.
 */
package at.evronix.pos.ecr.zvt;

public enum TAG {
    TEXT_LINE(0x07),
    PRINT_TEXTS(0x25),
    PAYMENT_TYPE(0x2F),
    APPLICATION_ID(0x43),
    APPLICATION_PREFFERED_NAME(0x44),
    APPLICATION(0x60),
    RECEIPT_TYPE(0x1F07),
    CARDHOLDER_AUTHENTICATION(0x1F10),
    CARD_TECHNOLOGY(0x1F12),
    TRACE_NUMBER_LONG(0x1F2B),
    REFERENCE(0x1F3B);

    public final int TAG;

    TAG(int tag) {
        this.TAG = tag;
    }

    @Override
    public String toString() {
        return String.format(TAG > 0xFF ? "%04X" : "%02X", TAG);
    }
}
