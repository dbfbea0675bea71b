/*
 * Runs card payments on a serial-port terminal and implements purchase, cancel and refund for the
 * ECRBase contract. The constructors find the serial port and open it. Each transaction then goes
 * through doTransaction: initTerminal sends the init message and expects ENQ, sendACK sends the
 * request and expects ACK, and receiveUntil reads ETX-terminated frames, each of which is
 * acknowledged. Intermediate replies are skipped, then close sends the closing message and
 * releases the port. The serialPortOpened flag is shared by the open, send, read and close paths.
 * OpenProt builds the outgoing bytes and OpenProtResponse parses the replies.
 */
package at.evronix.pos.ecr.fdi;

import at.evronix.pos.ecr.ECRBase;
import at.evronix.pos.ecr.ECRCommunicationException;
import at.evronix.pos.ecr.ECRException;
import at.evronix.pos.ecr.Response;
import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class FirstDataOCP extends ECRBase {

    /**
     * Passed to every OpenProt message builder; it stays false unless a caller sets it.
     */
    private boolean ECRPrinting; // flag indicates whether the ECR does the printing
    /**
     * Sent as decimal text in the init message that initTerminal builds.
     */
    private int deviceId;

    SerialPort comm;
    Enumeration enumComm;
    /**
     * Holds the identifier found by the name search in initSerialPort (null when no name
     * matched), and openSerialPort opens the port it names.
     */
    CommPortIdentifier serialPortId;
    InputStream in;
    OutputStream out;

    Timer timer;
    TimerTask timerElapsed;
    ILogger log = LogManager.getLogger();

    /**
     * Also sets the size of the buffer in receiveUntil, so received bytes beyond this count are
     * read but dropped.
     */
    int inputBufferSize = 250;
    /**
     * Milliseconds given to enableReceiveTimeout; it matches the value that startTimer logs.
     */
    int receiveTimeout = 150000;
    /**
     * These four values go unchanged to setSerialPortParams.
     */
    int baudrate = 9600;
    int dataBits = 8;
    int stopBits = 1;
    int parity = 0;


    /**
     * Control bytes compared with the single bytes from readByte: ENQ after init, ACK after a
     * request, ETX at the end of each frame.
     */
    private final byte ENQ = 5;
    private final byte ACK = 6;
    private final byte ETX = 3;
    private final byte STX = 2;

    /**
     * Guards every port access; openSerialPort sets it and closeSerialPort clears it, including
     * when readByte reaches end of stream.
     */
    Boolean serialPortOpened = false;

    public void setDeviceId(int _deviceId) {
        this.deviceId = _deviceId;
    }

    public int getDeviceId() {
        return this.deviceId;
    }

    public void setECRPrinting(boolean _ECRPrinting) {
        this.ECRPrinting = _ECRPrinting;
    }

    public boolean getECRPrinting() {
        return this.ECRPrinting;
    }

    /**
     * Defaults to device 1 on port COM1, with the ECR printing flag off.
     */
    public FirstDataOCP() {
        super("","");
        setDeviceId(1);
        setECRPrinting(false);
        initSerialPort("COM1");
    }

    public FirstDataOCP(int _deviceId) {
        super("","");
        setDeviceId(_deviceId);
        final Properties props = new Properties();
        try (FileInputStream file = new FileInputStream(new File("evronix.properties"))) {
            // Reads evronix.properties from the working directory. If it is missing or unreadable,
            // only a stack trace is printed and no port is set up. A missing key becomes the text
            // "null", which matches no port name.
            props.load(file);
            initSerialPort(String.valueOf(props.getProperty("evronix.gateway.com.port")));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public FirstDataOCP(String _portName, int _deviceId) {
        super("","");
        log.debug("Init without TID, it's not used for FDI");
        setDeviceId(_deviceId);

        initSerialPort(_portName);
    }

    /**
     * Perform purchase: Transaction amount is always positive.
     */
    @Override
    public Response purchase(String txId, String currency, double amount, double tip, String refNumber,
                             int clientId, boolean moto) throws ECRException, ECRCommunicationException {
        OpenProtResponse ocpresp = new OpenProtResponse();

        try {
            // When clientId is above 1, the exception is caught below before anything is sent, and
            // the empty default response is returned.
            if (clientId > 1) throw new Exception("Invalid clientID. Value must be 1.");
            log.debug("Purchase with txId: " + txId + ", Currency: " + currency + ", Amount: " + amount + ", Reference: " + refNumber + ", Client: " + clientId);
            log.debug("Prepare and send purchase message, wait for ACK");


            // Math.abs keeps the amount positive whatever sign is passed; refNumber is sent in the
            // message and also copied onto the response.
            byte[] purchase = OpenProt.GetPurchaseMessage(Math.abs(amount), this.ECRPrinting, String.valueOf(refNumber));
            ocpresp = doTransaction(purchase);
            ocpresp.setReference(refNumber);
            ocpresp.setClientId("");
            if (ocpresp.isOk()) {
                log.debug("Purchase of " + currency + " " + amount + " successful.");
            } else {
                log.debug("Purchase of " + currency + " " + amount + " failed with RC " + ocpresp.getResponseCode() + ".");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ocpresp;
    }

    /**
     * Perform cancelAuthorization of a transaction: Transaction amount is always positive.
     */
    @Override
    public Response cancel(String currency, double amount, String txId, String receiptNo, int clientId) throws ECRException, ECRCommunicationException {

        OpenProtResponse ocpresp = new OpenProtResponse();
        try {

            log.debug("Purchase with originalTxId: " + receiptNo + ", Currency: " + currency + ", Amount: " + amount  + ", Client: " + clientId);
            log.debug("Prepare and send cancel message.");
            // No original reference is sent; receiptNo appears only in the log.
            byte[] cancel = OpenProt.GetVoidMessage(Math.abs(amount),this.ECRPrinting);

            ocpresp = doTransaction(cancel);

            // Voids are marked as needing no signature, while refunds below set the flag to true.
            ocpresp.setSignature(false);
            ocpresp.setClientId("");
            if (ocpresp.isOk()) {
                log.debug("Refund of " + currency + " " + amount + " successful.");
            } else {
                log.debug("Refund of " + currency + " " + amount + " failed with RC " + ocpresp.getResponseCode() + ".");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ocpresp;
    }

    /**
     * Perform refund transaction: Transaction amount is always positive.
     */
    @Override
    public Response refund(String txId, String currency, double amount, String refNumber, int clientId) {

        OpenProtResponse ocpresp = new OpenProtResponse();
        try {

            log.debug("Purchase with txId: " + txId + ", Currency: " + currency + ", Amount: " + amount + ", Reference: " + refNumber + ", Client: " + clientId);
            log.debug("Prepare and send refund message.");
            byte[] refund = OpenProt.GetRefundMessage(Math.abs(amount),this.ECRPrinting, String.valueOf(refNumber));


            ocpresp = doTransaction(refund);

            ocpresp.setSignature(true);
            ocpresp.setClientId("");
            if (ocpresp.isOk()) {
                log.debug("Refund of " + currency + " " + amount + " successful.");
            } else {
                log.debug("Refund of " + currency + " " + amount + " failed with RC " + ocpresp.getResponseCode() + ".");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ocpresp;
    }



    /**
     * Prepare terminal for transaction.
     */
    public void initTerminal() throws Exception {
        // The previous transaction's close() releases the port, so it must be reopened before the
        // init message can be written.
        if (!serialPortOpened)
            openSerialPort();

        // send init command, wait for ENQ
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(deviceId));
        log.debug("DeviceId: " + deviceId);

        // The device id goes out as decimal text; for example, device 3 is sent as "3".
        final byte[] InitByte = OpenProt.GetInitMessage(sb.toString());
        Send(InitByte);

        log.debug("Waiting for ENQ...");
        byte b = readByte();
        log.debug("...checking ENQ in Response...");
        // Any other byte aborts the transaction, including the -1 that readByte returns when the
        // port is not open.
        if (b != ENQ) {
            throw new Exception("...terminal not ready for listening. ENQ failed.");
        }
        log.debug("...terminal on port " + serialPortId.getName() + " is ready.");

    }

    /**
     * Uses the same handshake as doTransaction, but the replies are only checked as text and
     * nothing is returned. It calls neither cancelTimer nor close, so the port stays open
     * afterwards.
     */
    public void doAdministrativeTransaction(final byte[] message) throws Exception {
        Response finalResponse = new Response();
        byte[] decoded;
        String response;

        initTerminal();

        if (sendACK(message)) {
            log.debug("Transaction in progress...");

            decoded = receiveUntil(ETX);
            // Reading this extra byte keeps the next read aligned with the start of the next
            // frame.
            readByte(); // byte following ETX is discarded
            Send(OpenProt.GetAcknowledgeMessage());
            response = new String(decoded);
            // keep reading while the terminal sends messages or unfinished RS2 responses
            while (response.substring(1, 4).equals("MES") || (response.substring(1, 4).equals("RS2") && response.substring(28, 29).equals("N"))) {
                decoded = receiveUntil(ETX);
                readByte();
                Send(OpenProt.GetAcknowledgeMessage());
                response = new String(decoded);
            }


        }
    }

    public void startTimer() {
        // Logs only; no timer is actually started.
        log.debug("Timeout of " + 150000 + " ms has started...");

    }

    /**
     * Counterpart of startTimer, and likewise only logs.
     */
    public void cancelTimer() {
        log.debug("...timer was cancelled.");
    }

    /**
     * If the terminal does not ACK the request, the default OpenProtResponse is returned
     * unchanged.
     */
    public OpenProtResponse doTransaction(final byte[] message) throws Exception {
        OpenProtResponse finalResponse = new OpenProtResponse();
        byte[] decoded;

        initTerminal();
        startTimer();

        if (sendACK(message)) {
            log.debug("Transaction in progress...");

            decoded = receiveUntil(ETX);
            readByte(); // byte following ETX is discarded
            // Each frame must be acknowledged before the terminal sends the next one.
            Send(OpenProt.GetAcknowledgeMessage());
            finalResponse = new OpenProtResponse(decoded);

            // intermediate responses carry the response code "*"
            while (finalResponse.getResponseCode().equals("*")) {
                log.debug(finalResponse.getResponseText());
                decoded = receiveUntil(ETX);
                readByte();
                Send(OpenProt.GetAcknowledgeMessage());
                finalResponse = new OpenProtResponse(decoded);
            }
            log.debug("Got Transaction response.");
        } else {
            log.debug("Message corruption detected.");
        }

        // Runs on both the ACK and no-ACK paths, so the closing message goes out and the port is
        // released; an exception thrown earlier skips it.
        cancelTimer();
        close();
        return finalResponse;
    }

    /**
     * Returns early once a port is open, so it can be called again without effect.
     */
    protected void initSerialPort(String PORT_NAME) {
        Boolean foundPort = false;
        if (serialPortOpened) {
            log.debug("Serial port already initialized.");
            return;
        }
        log.debug("Initializing serial port " + PORT_NAME + "...");
        enumComm = CommPortIdentifier.getPortIdentifiers();

        // search in serial ports list for port with name PORT_NAME
        while (enumComm.hasMoreElements()) {
            this.serialPortId = (CommPortIdentifier) enumComm.nextElement();
            // Port names must match exactly, including case.
            if (PORT_NAME.equals(serialPortId.getName())) {
                log.debug("...done.");
                foundPort = true;
                break;
            }
        }

        // When no name matches, the port is not opened and serialPortOpened stays false.
        if (!foundPort) {
            serialPortId = null;
            log.debug("...serial port " + PORT_NAME + " not found.");
            return;
        }
        openSerialPort();
    }

    protected void openSerialPort() {
        // Open serial port and set parameters
        try {
            // The 500 is how many milliseconds the open call waits for another owner to release
            // the port.
            comm = (SerialPort) serialPortId.open("FirstDataOCP", 500);
            in = comm.getInputStream();
            out = comm.getOutputStream();
            comm.setRTS(false);
            comm.setSerialPortParams(baudrate, dataBits, stopBits, parity);


            comm.setInputBufferSize(inputBufferSize);
            comm.enableReceiveTimeout(receiveTimeout);
            log.debug("Receive timeout" + (comm.isReceiveTimeoutEnabled() ? " is enabled." : " is disabled"));
        } catch (PortInUseException piue) {
            log.debug("Port in use.");
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
            System.exit(-1);
        } catch (UnsupportedCommOperationException ue) {
            System.out.println("Error while setting interface parameters.");
            comm.close();
            return;
        }

        log.debug("Serial port " + serialPortId.getName() + " opened.");
        serialPortOpened = true;
    }

    /**
     * Close the serial port.
     */
    protected void closeSerialPort() {
        // The check stops comm.close() from running twice when readByte has already closed the
        // port at end of stream.
        if (serialPortOpened) {
            log.debug("Close serial port");
            comm.close();
            serialPortOpened = false;
        } else {
            log.debug("Serial port already closed.");
        }
    }

    /**
     * Send data to serial port.
     */
    protected void sendSerialPort(byte[] message) {
        // Writes are silently dropped while the port is not open.
        if (!serialPortOpened) return;
        try {
            log.debug("Writing message to output stream...");
            out.write(message);
            log.debug("...done.");
        } catch (IOException ex) {
            System.out.println("Error while sending");
            closeSerialPort();
        }
    }

    /**
     * The closing message must go out first, because sendSerialPort does nothing once
     * closeSerialPort clears the flag.
     */
    public void close() {
        log.debug("Sending close message...");
        Send(OpenProt.GetClosingMessage());
        log.debug("Closing connection");
        closeSerialPort();
    }


    /**
     * This function sends the given data and waits for an ACK
     */
    public boolean sendACK(byte[] dat) {
        Send(dat);
        log.debug("Send message and wait for ACK...");
        byte b;
        b = readByte();

        // Only a single byte is read; any other value means failure, including -1 from a closed
        // port.
        if (b == ACK) {
            log.debug("...ACK received.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * This function sends the given data by calling sendSerialPort
     */
    public void Send(byte[] dat) {

        // Logs the frame as ASCII, hex and signed decimal before writing it.
        Charset charset = Charset.forName("US-ASCII");
        log.debug("[SND - ASC] >> " + new String(dat, charset));
        log.debug("[SND - HEX] >> " + byteArrayToHex(dat));
        log.debug("[SND - DEC] >> " + byteArrayToDec(dat));
        sendSerialPort(dat);
    }

    /**
     * Reads until stopByte or -1 and does not store the terminator. It always returns the whole
     * buffer: a 40-byte frame yields 40 data bytes followed by 210 zeros.
     */
    public byte[] receiveUntil(final byte stopByte) {
        byte b;

        byte[] buf = new byte[inputBufferSize];
        int i = 0;

        log.debug("Reading data...");

        b = readByte();
        // A received 0xFF byte also equals -1 here, so it ends the read the same way as end of
        // stream does.
        while (b != stopByte && b != -1) {
            if (i < buf.length) {
                buf[i++] = b;
            }
            b = readByte();
        }
        log.debug("...done");

        // Show received transaction message
        Charset charset = Charset.forName("US-ASCII");
        log.debug("[RCV - ASC] << " + new String(buf, charset));
        log.debug("[RCV - HEX] << " + byteArrayToHex(buf));
        log.debug("[RCV - DEC] << " + byteArrayToDec(buf));

        return buf;
    }

    /**
     * Read a byte from serial port.
     */
    protected byte readByte() {
        // Returns -1 at end of stream, and likewise when the port is not open or after an
        // IOException, so that receiveUntil stops instead of reading forever.
        int rcv = -1;
        if (serialPortOpened) {
            try {
                rcv = in.read();
                log.debug(rcv);
                if (rcv == -1) {
                    // the client socket has been closed:
                    closeSerialPort();
                    log.debug("Client closed socket");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return (byte) rcv;
    }

    protected String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for (byte b : a)
            sb.append("0x" + String.format("%02x", b & 0xff)).append(", ");
        return sb.toString();
    }

    protected String byteArrayToDec(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for (byte b : a)
            sb.append("0d" + String.format("%02d", b)).append(", ");
        // There is no mask here, so bytes above 127 print as negative; for example, 0xFF prints as
        // 0d-1.
        return sb.toString();
    }
}
