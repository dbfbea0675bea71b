/*
 * The ZVT commands by class and instruction byte. toString gives both as four hex digits, the
 * head of an APDU.
 */
package at.evronix.pos.ecr.zvt;

public enum ControlField {
    STATUS_INFORMATION(0x04, 0x0F),
    STATUS_ENQUIRY(0x05, 0x01),
    REGISTRATION(0x06, 0x00),
    AUTHORIZATION(0x06, 0x01),
    LOGOFF(0x06, 0x02),
    TURNOVER_TOTALS(0x06, 0x10),
    REPEAT_RECEIPT(0x06, 0x20),
    PRE_AUTHORISATION(0x06, 0x22),
    BOOK_TOTAL(0x06, 0x24),
    PRE_AUTHORISATION_REVERSAL(0x06, 0x25),
    REVERSAL(0x06, 0x30),
    REFUND(0x06, 0x31),
    END_OF_DAY(0x06, 0x50),
    DIAGNOSIS(0x06, 0x70),
    PRINT_TEXT_BLOCK(0x06, 0xD3);

    public final int CLASS;
    public final int INSTR;

    ControlField(int cla, int instr) {
        this.CLASS = cla;
        this.INSTR = instr;
    }

    @Override
    public String toString() {
        return String.format("%02X%02X", CLASS, INSTR);
    }
}
