/*
 * Parses one reply frame of the terminal into the fields of the shared Response type. The frame
 * comes as FirstDataOCP.receiveUntil returns it: from STX up to ETX (not included), padded with
 * zero bytes. The fields sit at fixed offsets:
 *   0      STX
 *   1-3    message id: RSP reply to a request, MES text for the display, RS2 administrative reply
 *   4-5    response code: 00 approved, "* " intermediate reply, anything else declined
 *   6-11   authorisation code
 *   12-27  card number, masked (XXXXXXXXXXXX1234)
 *   28     Y in the last frame, N when more RS2 frames follow
 *   29-32  card expiry YYMM, stored as MM/YY
 *   33-    text
 * The default constructor gives the empty response that FirstDataOCP returns when no reply came.
 */
package at.evronix.pos.ecr.fdi;

import at.evronix.pos.ecr.Response;

import java.nio.charset.StandardCharsets;

public class OpenProtResponse extends Response {

    public OpenProtResponse() {
    }

    public OpenProtResponse(byte[] frame) {
        String response = new String(frame, StandardCharsets.ISO_8859_1);
        // receiveUntil hands over its whole buffer, so the frame ends at the first zero byte.
        if (response.indexOf('\0') >= 0) {
            response = response.substring(0, response.indexOf('\0'));
        }
        log.debug("Parsing OpenProt response, MessageId {" + response.substring(1, 4) + "}");

        String responseCode = response.substring(4, 6).trim();
        setResponseCode(responseCode);
        setOk("00".equals(responseCode));
        log.debug("ResponseCode {" + getResponseCode() + "}");
        setAuthCode(response.substring(6, 12).trim());
        setCardNumber(response.substring(12, 28).trim());
        String expiry = response.substring(29, 33).trim();
        if (expiry.length() == 4) {
            setExpiry(expiry.substring(2) + "/" + expiry.substring(0, 2));
        }
        setResponseText(response.substring(33).trim());
        log.debug("ResponseText {" + getResponseText() + "}");
    }

    /**
     * These overrides only call the base class. Declaring them in this package lets FirstDataOCP,
     * which is not a subclass, call the protected setters (as TecsResponse does for TecsECR).
     */
    @Override
    protected void setReference(String reference) {
        super.setReference(reference);
    }

    @Override
    protected void setClientId(String clientId) {
        super.setClientId(clientId);
    }
}
