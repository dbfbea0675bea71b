/*
 * What the terminal answered during one exchange. parse reads each received APDU (class,
 * instruction, length byte or FF and a two-byte length, data) and keeps the data of the status
 * information (04 0F) as hex, which the exchange returns at completion.
 */
package at.evronix.pos.ecr.zvt;

import at.evronix.pos.ecr.ECRException;

import java.util.Arrays;

public class ZVTResponse {

    private int cla;
    private int instr;
    private byte[] data = new byte[0];
    private String statusInformation = "";

    /**
     * Reads one APDU; the fields then describe the latest message.
     */
    ZVTResponse parse(byte[] apdu) throws ECRException {
        if (apdu.length < 3) {
            throw new ECRException("APDU too short: " + Helper.byteArrayToHex(apdu));
        }
        cla = apdu[0] & 0xFF;
        instr = apdu[1] & 0xFF;
        int offset = (apdu[2] & 0xFF) == 0xFF ? 5 : 3;
        data = Arrays.copyOfRange(apdu, Math.min(offset, apdu.length), apdu.length);
        if (cla == ControlField.STATUS_INFORMATION.CLASS && instr == ControlField.STATUS_INFORMATION.INSTR) {
            statusInformation = Helper.byteArrayToHex(data);
        }
        return this;
    }

    int getCla() {
        return cla;
    }

    int getInstr() {
        return instr;
    }

    byte[] getData() {
        return data;
    }

    /**
     * @return the BMPs of the status information in hex, "" if none came
     */
    public String getStatusInformation() {
        return statusInformation;
    }
}
