/*
 * The result codes the TECS terminal simulator answers with: a four-digit code and its text.
 * TecsResponse counts 0000, 8018, 8019 and 8020 as success; the status-message codes report the
 * steps of an unattended sale.
 */
package at.evronix.pos.ecr.tecs;

enum ResponseCodes {

    OK("0000", "APPROVED"),
    PINPAD_READY("0000", "PINPAD READY"),
    KILL_APP("0000", "PAYMENT APPLICATION RESTARTED"),
    TECS_EOD_OK("8018", "END OF DAY OK"),
    TECS_EOD_EMPTY("8019", "END OF DAY: BATCH EMPTY"),
    KEEPALIVE_SUCCESSFULLY("8020", "KEEPALIVE SUCCESSFUL"),

    STATUS_MESSAGE_SALE("0100", "SALE"),
    TX_IN_PROGRESS("0701", "TRANSACTION IN PROGRESS"),
    TX_INITIALSE("0704", "TRANSACTION INITIALISED"),
    DATA_EXCHANGE_START("3001", "DATA EXCHANGE STARTED"),
    DATA_EXCHANGE_END("3002", "DATA EXCHANGE FINISHED"),

    INVALID_MESSAGE("9001", "INVALID MESSAGE"),
    INVALID_MESSAGE_TYPE("9002", "INVALID MESSAGE TYPE"),
    INVALID_TERMINAL("9003", "INVALID TERMINAL ID OR PASSWORD"),
    INVALID_TRANSACTION("9004", "INVALID TRANSACTION"),
    TRANSACTION_CANCELLED("9005", "TRANSACTION CANCELLED"),
    TRANSACTION_ALREADY_CANCELLED("9006", "TRANSACTION ALREADY CANCELLED"),
    AMOUT_TO_HIGH("9007", "AMOUNT TOO HIGH"),
    PINPAD_DEVICE_ERROR("9008", "PINPAD DEVICE ERROR");

    private String rc;
    private String responseText;

    ResponseCodes(String rc, String responseText) {
        this.rc = rc;
        this.responseText = responseText;
    }

    public String getRC() {
        return this.rc;
    }

    public String getResponseText() {
        return this.responseText;
    }
}
