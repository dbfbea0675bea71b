/*
 * Maps each terminal message type to the four-character code that TecsECR.generate writes after
 * the transaction id, and back from a code through get.
 */
package at.evronix.pos.ecr.tecs;

enum TecsMessageType {

    PURCHASE("0001"),
    PURCHASE_WITH_AUTHORIZATION("0005"),
    PURCHASE_WITH_TIP ("0907"),
    GRATUITY("0009"),
    CREDIT_NOTE("0011"),
    CANCELLATION("0013"),
    CAPTURE ("0013"),
    PRE_PAID("0015"),
    VOUCHER("0027"),
    CARD_TO_CARD("0029"),
    TERMINAL_STATUS("9043"),
    ABORT("0017"),
    STATUS_MESSAGE("5747"),
    TRANSACTION_RESPONSE("0002"),
    SYSTEM_MENU("7976"),
    CLOSE_BATCH("0034"),
    CONNECTION_STATUS("2667"),
    DIAGNOSIS("2668"),
    KILL_APPLICATION("4544");

    private String code;

    TecsMessageType(String code) {
        this.code = code;
    }

    /**
     * Linear scan that returns null for an unknown code. CAPTURE and CANCELLATION share 0013, so
     * get returns CANCELLATION, which is declared first.
     */
    public static TecsMessageType get(String code) {
        for(TecsMessageType e : TecsMessageType.values()) {
            if(e.getCode().equals(code)) {
                return e;
            }
        }
        return null;
    }

    public String getCode() {
        return this.code;
    }
}
