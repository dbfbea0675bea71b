/*
 * The link to a ZVT terminal. A subclass opens and closes the line, frames APDUs, sends them and
 * receives the terminal's messages; exchange runs these steps for one command: it sends the APDU,
 * answers each message of the terminal with 80 00 00, hands every intermediate status (04 FF) to
 * the listeners and ends at completion (06 0F) or abort (06 1E).
 */
package at.evronix.pos.ecr.zvt;

import at.evronix.pos.ecr.ECRException;
import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeoutException;

abstract class TransportLayer {

    private static final String POSITIVE_ACK = "800000";

    protected ILogger log = LogManager.getLogger();

    protected InputStream in;
    protected OutputStream out;
    protected boolean connectionEstablished = false;

    private final List<IntermediateStatusInformationListener> intermediateStatusListeners;
    private final int timeout4; // waiting time for the terminal's next message, in milliseconds

    /**
     * The connect timeout is for links that connect to a host; a serial port opens at once.
     */
    protected TransportLayer(List<IntermediateStatusInformationListener> intermediateStatusListeners, int connectTimeoutMs,
                int timeoutMs) {
        this.intermediateStatusListeners = intermediateStatusListeners;
        this.timeout4 = timeoutMs;
    }

    protected int getTimeout4() {
        return timeout4;
    }

    protected abstract boolean initConnection();

    protected abstract void closeConnection();

    protected abstract String getCommand(String hex);

    protected abstract boolean sendMessage(String command);

    protected abstract ZVTResponse receiveResponse(ZVTResponse response) throws ECRException;

    protected byte readByte() throws TimeoutException {
        return readByte(timeout4);
    }

    /**
     * Waits up to timeout milliseconds for one byte. It polls available() rather than blocking in
     * read(), so a byte that comes after the timeout is left for the next read. A read error
     * counts as a timeout.
     */
    protected byte readByte(int timeout) throws TimeoutException {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (in.available() == 0) {
                if (System.currentTimeMillis() >= end) {
                    throw new TimeoutException("No byte within " + timeout + "ms");
                }
                Thread.sleep(2);
            }
            return (byte) in.read();
        } catch (IOException | InterruptedException e) {
            throw new TimeoutException(e.getMessage());
        }
    }

    /**
     * Sends one command APDU (hex) and follows the terminal until it completes.
     *
     * @return the terminal's answers, with the status information
     * @throws ECRException if the line can't be opened, a message gets no ACK or no valid answer,
     *                      or the terminal refuses (84) or aborts (06 1E) the command
     */
    public ZVTResponse exchange(String apdu) throws ECRException {
        if (!initConnection()) {
            throw new ECRException("No connection to the terminal");
        }
        try {
            send(apdu);
            ZVTResponse response = new ZVTResponse();
            while (true) {
                if (receiveResponse(response) == null) {
                    throw new ECRException("No valid message from the terminal");
                }
                int cla = response.getCla();
                int instr = response.getInstr();
                if (cla == 0x80) {
                    continue; // the terminal took the command
                } else if (cla == 0x84) {
                    throw new ECRException(String.format("Terminal refused the command, error %02X", instr));
                }
                send(POSITIVE_ACK);
                if (cla == 0x04 && instr == 0xFF) {
                    IntermediateStatusInformation info = new IntermediateStatusInformation(response.getData()[0] & 0xFF);
                    for (IntermediateStatusInformationListener listener : intermediateStatusListeners) {
                        listener.intermediateStatusInformation(info);
                    }
                } else if (cla == 0x06 && instr == 0x0F) {
                    log.debug("Completion, status information: " + response.getStatusInformation());
                    return response;
                } else if (cla == 0x06 && instr == 0x1E) {
                    throw new ECRException(String.format("Terminal aborted, result code %02X", response.getData()[0]));
                }
            }
        } finally {
            closeConnection();
        }
    }

    private void send(String apdu) throws ECRException {
        if (!sendMessage(getCommand(apdu))) {
            throw new ECRException("No ACK from the terminal for " + apdu);
        }
    }
}
