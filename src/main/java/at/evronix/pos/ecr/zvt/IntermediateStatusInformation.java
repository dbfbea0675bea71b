/*
 * One intermediate status (04 FF) from the terminal: the status byte, e.g. 0A insert card or
 * 0E please wait.
 */
package at.evronix.pos.ecr.zvt;

public class IntermediateStatusInformation {

    private final int status;

    IntermediateStatusInformation(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
