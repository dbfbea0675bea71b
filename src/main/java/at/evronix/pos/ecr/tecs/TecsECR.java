/*
 * Builds the fixed-width request string for the payment terminal from the fields set on an
 * instance. It also turns the terminal's reply into a TecsResponse that carries this request's
 * amount, tip, currency, terminal and reference. The constructor fills defaults and a time-based
 * transaction id. Callers then set the message type, amount, currency, terminal and any other
 * fields, call generate to get the wire string, and later pass the reply to getResponse. generate
 * sends amount plus tip and writes the tip into ecrData; getResponse reports amount plus tip too.
 */
package at.evronix.pos.ecr.tecs;

import at.evronix.pos.ecr.Response;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class TecsECR {

    /**
     * Must hold only digits, because generate parses it as a long before zero-padding it to 20
     * characters.
     */
    String transactionId;
    /**
     * Read only when msgType is CAPTURE, CANCELLATION or GRATUITY, and then sent as TXID followed
     * by this value.
     */
    String originalTransactionId;
    TecsMessageType msgType;
    Date transactionDate;
    /**
     * Major currency units, without the tip. generate adds the tip, multiplies by 100 and sends
     * whole cents.
     */
    double amount;
    String currency;
    String paymentReason;
    long terminal;
    String receiptNumber;
    String transactionPlace;
    String authorizationNumber;
    String ecrData;
    /**
     * Has no default; generate left-aligns it in an 8-character field.
     */
    String password;
    String srcid;
    TecsTxOriginIdentifier txoriginidentifier;
    String language;
    double tip;

    public TecsECR() {
        this.receiptNumber = "";
        this.ecrData = "";
        // The date is taken once, so the id and the date field written by generate agree. The
        // pattern gives four literal zeros, the date and time digits, then milliseconds with at
        // least two digits: 5 ms prints as 05 and 123 ms as 123, leaving 16 or 17 significant
        // digits.
        this.transactionDate = new Date();

        // the transaction id is derived from the transaction date
        this.transactionId = new SimpleDateFormat("0000yyyyMMddHHmmssSS").format(this.transactionDate);
        this.paymentReason="";
        this.transactionPlace = "";
        this.authorizationNumber = "";

        // Must parse as an int, since generate writes it with %02d; "1" and "01" both become 01.
        this.srcid = "01";
        this.txoriginidentifier = TecsTxOriginIdentifier.FACE2FACE;

        this.language = "EN";
    }

    public String getSrcid() {
        return srcid;
    }

    public void setSrcid(String srcid) {
        this.srcid = srcid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Parses the reply and fills the fields the reply lacks from this request; the amount is the
     * tip-inclusive one that generate sends.
     */
    public Response getResponse(String message) {
        TecsResponse response = new TecsResponse(message);
        // A reply amount of exactly 0.0 is taken as absent, so the request amount is used instead.
        if (response.getAmount() == 0.0) {
            response.setAmount(new BigDecimal(this.getAmount()).add(BigDecimal.valueOf(this.getTip())).doubleValue());
        }
        response.setTipAmount(this.getTip());
        response.setCurrency(this.getCurrency());
        response.setTerminal(this.getTerminal() + "");
        // TecsResponse strips leading zeros from the reported TID. A TID entry of 00001234
        // therefore matches terminal 1234, and only a real mismatch sets the flag. An empty or
        // missing hardware TID is never compared.
        if(response.getHardwareTerminalID() != null && response.getHardwareTerminalID().isEmpty() == false) {
            if (!response.getHardwareTerminalID().equals(this.getTerminal() + "")) {
                response.setDiagnosisReturnsDifferentTID(true);
            }
        }
        response.setReference(this.getReceiptNumber());
        response.setClientId(this.getSrcid());
        response.setLanguage(this.getLanguage());

        return response;
    }

    /**
     * Concatenates fixed-width fields in protocol order, then prefixes the total length. Field
     * widths must not change, because the terminal locates every field by offset. msgType,
     * currency and txoriginidentifier must be set beforehand; else IllegalStateException is thrown.
     */
    public String generate() {
        String payload = "";
        String lengthHeader = new String();

        try {
            // generate subpart of the package.
            payload += String.format("%020d", Long.parseLong(this.transactionId)); // 20.chars
            // A null msgType fails here, and the catch below throws.
            payload += this.msgType.getCode(); // 4 chars
            payload += new SimpleDateFormat("yyyyMMddHHmmss").format(this.transactionDate); //14
            // Parsing then formatting normalises the source id to two digits.
            payload += String.format("%02d", Integer.parseInt(this.getSrcid()));
            String statusCode = "0";
            // statusCode becomes the character written near the end of the payload: 2 when an
            // original transaction is referenced, otherwise 0.
            switch (msgType) {
                case CAPTURE:
                    payload +=  String.format("%1$-40s", "TXID" + this.originalTransactionId);
                    statusCode = "2";
                    break;
                case CANCELLATION:
                case GRATUITY:
                    payload += String.format("%1$-40s", "TXID" + this.originalTransactionId);
                    statusCode = "2";
                    break;
                default:
                    // Forty blanks keep the following fields at the same offsets as the TXID
                    // branches.
                    payload += "                                        "; // Reagendaten
                    break;
            }

            payload += "    "; // ED - Reserve

            // Adds the tip to the amount before it is written, leaving the stored amount as it was,
            // so a second call sends the same. For amount 12.50 and tip 1.50 the total is 14.0,
            // which is formatted below as 00000001400.
            double total = new BigDecimal(this.amount).add(BigDecimal.valueOf(this.tip)).doubleValue();
            // DecimalFormat rounds the cent value to a whole number (half-even by default) and
            // zero-pads it to 11 digits.
            payload += new DecimalFormat("00000000000").format(total * 100); // 11 chars

            // Tip 1.50 yields ecrData TIP=150;. Without a tip, ecrData keeps its previous value,
            // which is empty by default.
            if(this.getTip()>0) {
                setEcrData("TIP=" + (int)Math.round(this.getTip() * 100) + ";");
            }

            // the currency must have length 3.
            if(3 != this.currency.length()) {
                // Thrown before the currency is appended; the catch below throws it on, so no
                // partial payload is returned.
                throw new Exception("Invalid length for currency field! Must be 3 chars.");
            }
            payload += this.currency;

            // the terminal id has 8 characters.
            payload += new DecimalFormat("00000000").format(this.terminal); // 8 chars

            // padded to 20 characters.
            payload += String.format("%-20s", this.receiptNumber);

            // padded to 39 characters.
            payload += String.format("%-39s", this.paymentReason);

            // padded to 13 characters.
            payload += String.format("%-13s", this.transactionPlace);

            // padded to 9 characters.
            payload += String.format("%-9s", this.authorizationNumber);

            // status code
            payload += statusCode;

            // padded to 8 characters.
            payload += String.format("%-8s", this.password);

            // Right-padding only widens. A value longer than its width is not cut, so it shifts
            // every later field, and the length prefix counts the actual size.
            payload += String.format("%-250s", this.ecrData);

            // Written without padding, so its length must match what the terminal expects; the
            // default EN is two characters.
            payload += this.language;

            payload += this.currency;

            //Kontakloser Funktion
            payload += "01";

            // transaction origin
            payload += this.txoriginidentifier.getCode();

            //Referenznummer
            payload += String.format("%-50s", "");

            // length of header is 4 chars.
            lengthHeader = new DecimalFormat("0000").format(payload.length() + 4);

            // generate the whole message now.
            payload = lengthHeader + payload;
        } catch (Exception ex) {
            // Any failure is thrown on, so the caller never receives a partial payload without the
            // four-digit length header.
            throw new IllegalStateException(ex.getMessage(), ex);
        }

        // The first four digits give the full message length including themselves.
        return payload;
    }

    public TecsMessageType getMsgType() {
        return msgType;
    }

    public void setMsgType(TecsMessageType msgType) {
        this.msgType = msgType;
    }

    public TecsTxOriginIdentifier getTxOriginIdentifier() {
        return txoriginidentifier;
    }

    public void setTxOriginIdentifier(TecsTxOriginIdentifier txoriginidentifier) {
        this.txoriginidentifier = txoriginidentifier;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getTerminal() {
        return terminal;
    }

    public void setTerminal(long terminal) {
        this.terminal = terminal;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getPaymentReason() {
        return paymentReason;
    }

    public void setPaymentReason(String paymentReason) {
        this.paymentReason = paymentReason;
    }

    public String getTransactionPlace() {
        return transactionPlace;
    }

    public void setTransactionPlace(String transactionPlace) {
        this.transactionPlace = transactionPlace;
    }

    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    public String getEcrData() {
        return ecrData;
    }

    /**
     * Private because only generate fills this field, from the tip.
     */
    private void setEcrData(String ecrData) {
        this.ecrData = ecrData;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getOriginalTransactionId() {
        return originalTransactionId;
    }

    public void setOriginalTransactionId(String originalTransactionId) {
        this.originalTransactionId = originalTransactionId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

}
