/*
 * Carries ZVT messages over a jSerialComm serial port. Outgoing APDUs arrive as hex and are framed
 * as DLE STX, data, DLE ETX, then an XModem CRC, with every DLE in the data doubled. Incoming
 * frames are read byte by byte through a state machine. initConnection must succeed first, because
 * sending and receiving only work while connectionEstablished is set and use the in/out streams it
 * assigns; closeConnection closes them and clears the flag. sendMessage waits timeout2 for ACK or
 * NAK and makes up to three attempts, while receiveResponse checks each frame by rebuilding it,
 * replies ACK or NAK, and also gives up after three tries.
 */
package at.evronix.pos.ecr.zvt;

import at.evronix.pos.ecr.ECRException;

import com.fazecast.jSerialComm.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

class SerialTransportLayer extends TransportLayer {

    // serial port
    private SerialPort comm = null;

    private int timeout1 = 200; // waiting time for byte of chunks, in milliseconds : timeout1 (200ms)
    private int timeout2 = 5000; // waiting time for ACK/NAK in milliseconds: timeout2 (5s)

    private final byte DLE = 0x10;
    private final byte STX = 0x02;
    private final byte ETX = 0x03;
    private final byte ACK = 0x06;
    private final byte NAK = 0x15;

    private String comPort = "";

    private int baudrate = 9600;
    private final int dataBits = 8;
    private int stopBits = SerialPort.TWO_STOP_BITS;
    private final int parity = SerialPort.NO_PARITY;

    /**
     * Defaults to 9600 baud and two stop bits.
     */
    protected SerialTransportLayer(List<IntermediateStatusInformationListener> intermediateStatusListeners, String comPort) {
        this(intermediateStatusListeners, comPort, 9600, 2);
    }

    protected SerialTransportLayer(List<IntermediateStatusInformationListener> intermediateStatusListeners, String comPort,
                int baudrate, int stopBits) {
        // Passes 5000 and 180000 to the superclass as its connect and general timeouts.
        this(intermediateStatusListeners, comPort, baudrate, stopBits, 5000, 180000);
    }

    protected SerialTransportLayer(List<IntermediateStatusInformationListener> intermediateStatusListeners, String comPort,
                int baudrate, int stopBits, int connectTimeoutMs, int timeoutMs) {
        super(intermediateStatusListeners, connectTimeoutMs, timeoutMs);
        this.comPort = comPort;
        this.baudrate = baudrate;
        // Only 1 or 2 change the stop bits; any other value, such as 0 or 3, keeps the field's
        // TWO_STOP_BITS default.
        switch (stopBits) {
            case 2:
                this.stopBits = SerialPort.TWO_STOP_BITS;
                break;
            case 1:
                this.stopBits = SerialPort.ONE_STOP_BIT;
                break;
            default:
                break; // already set.
        }
    }

    /**
     * Takes a whole received frame and returns its bare APDU. Example: frame 10 02 10 10 05 10 03
     * c1 c2 loses 10 02 and 10 03 c1 c2, leaving 10 10 05, which unescapes to 10 05. The input
     * must be at least six bytes long, or subList throws.
     */
    protected byte[] unescapeResponse(byte[] b) throws ECRException {
        ArrayList<Byte> input = new ArrayList<Byte>();
        for (byte _byte : b) {
            input.add(_byte);
        }

        // remove 1st two bytes and last four bytes
        input.subList(0, 2).clear();
        input.subList(input.size() - 4, input.size()).clear();
        b = Helper.byteListToByteArray(input);

        // check unescaped DLE bytes
        List<Byte> result = new ArrayList<Byte>();
        boolean dleFound = false;
        // A DLE followed by another DLE yields one DLE. A DLE followed by any other byte means the
        // sender did not double it, so an ECRException is raised.
        for (byte _byte : b) {
            if (dleFound && _byte == DLE) {
                result.add(_byte);
                dleFound = false;
            } else if (!dleFound && _byte == DLE) {
                dleFound = true;
            } else if (!dleFound) {
                result.add(_byte);
            } else if (dleFound) {
                throw new ECRException("Invalid Escaped APDU data, DLE was not escaped");
            }
        }
        return Helper.byteListToByteArray(result);
    }

    /**
     * Check if CRC is valid by rebuilding the frame from the unescaped data
     *
     * @param response received frame
     * @return true if the rebuilt frame equals the received one
     * @throws ECRException
     */
    private boolean checkCRC(byte[] response) throws ECRException {
        // The frame is checked without reading its CRC directly: the data is unescaped and passed
        // back through getCommand, which re-escapes it and recomputes the CRC. Any corrupted byte,
        // including a CRC byte, makes the two hex strings differ.
        String hex = Helper.byteArrayToHex(response);
        String responseHex = Helper.byteArrayToHex(unescapeResponse(response));
        String rebuiltHex = this.getCommand(responseHex);
        if (hex.equals(rebuiltHex)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * initialize serial connection (port-name, baud-rate, data-bits, stop-bits, parity
     * and timeout 4).
     *
     * @return true if the port was opened
     */
    @Override
    protected boolean initConnection() {
        Boolean portAvailable = false;
        // A second call while already connected returns false even though the port is usable, so
        // callers cannot treat false as meaning "not connected".
        if (connectionEstablished) {
            log.debug("Serial port already initialized.");
            return false;
        } else {
            log.debug("Initializing serial port " + this.comPort + "...");
            SerialPort[] serialPorts = SerialPort.getCommPorts();

            for (SerialPort port : serialPorts) {
                // Port names are compared case-insensitively, so "com3" matches COM3.
                if (port.getSystemPortName().toUpperCase().equals(comPort.toUpperCase())) {
                    try {
                        this.comm = port;
                        if (!port.openPort()) {
                            log.error("Can't open port " + this.comPort + "!");
                            throw new ECRException("Can't open port " + this.comPort + "!");
                        }
                        this.comm.setComPortParameters(this.baudrate, this.dataBits, this.stopBits, this.parity);
                        // Reads use semi-blocking mode with the superclass's getTimeout4() as the
                        // read timeout; 0 is passed as the write timeout.
                        this.comm.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, getTimeout4(), 0);

                        this.in = this.comm.getInputStream();
                        this.out = this.comm.getOutputStream();

                        portAvailable = true;
                        connectionEstablished = true;
                    } catch (Exception e) {
                        log.error(e);
                        return false;
                    }
                }
            }

            if (!portAvailable) {
                log.error("...serial port " + this.comPort + " not found.");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void closeConnection() {
        if (this.connectionEstablished) {
            log.debug("Close serial port");
            if (this.comm != null) {
                try {
                    // The input stream is closed, then output is flushed and closed before the
                    // port itself is closed. The port is closed even when a step throws
                    // IOException.
                    this.in.close();
                    this.out.flush();
                    this.out.close();
                } catch (IOException e) {
                    log.warn("Close serial port: " + e.getMessage());
                } finally {
                    this.comm.closePort();
                    connectionEstablished = false;
                }
            }
            log.debug("Serial port closed");
        }
    }

    /**
     * Frame the APDU with DLE STX ... DLE ETX, escape DLE bytes and append the CRC
     *
     * @param hex APDU in hex string
     * @return framed command in hex
     */
    @Override
    protected String getCommand(String hex) {
        // The CRC is computed over the unescaped data bytes plus ETX. Neither the added escape DLE
        // nor the leading DLE STX is included. The finished buffer and CRC go to CrcXModem.getCrc,
        // whose returned bytes form the frame.
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(DLE);
        bs.write(STX);
        byte[] byteArray = Helper.hexStringToByteArray(hex);
        int crc = 0;
        for (byte b : byteArray) {
            bs.write(b);
            if (b == DLE) {
                bs.write(DLE);
            }
            crc = CrcXModem.update_crc(crc, b);
        }

        bs.write(DLE);
        bs.write(ETX);

        crc = CrcXModem.update_crc(crc, ETX);
        byteArray = CrcXModem.getCrc(bs, crc);

        return Helper.byteArrayToHex(byteArray);
    }

    @Override
    protected boolean sendMessage(String command) {
        byte[] byteArray = Helper.hexStringToByteArray(command);

        int transmissionCounter = 0;
        boolean status = false;
        // Up to three attempts are made. A failed write, a NAK or any other byte, or a timeout2
        // expiry each use one attempt, and only an ACK ends the loop early with true.
        while (transmissionCounter < 3 && status == false) {
            if (send(byteArray)) {
                /* wait for Ack (0x06) or NAK (0x15) */
                log.debug("wait for ACK or NAK..");
                byte value = 0;
                try {
                    value = this.readByte(this.timeout2);
                } catch (TimeoutException e) {
                    // The port is closed and reopened before the next attempt, so the next write
                    // uses fresh streams.
                    transmissionCounter = transmissionCounter + 1;
                    log.warn("Timeout 2 happened (timeout: " + this.timeout2 + "ms) - raise transmission counter to " + transmissionCounter);
                    this.closeConnection();
                    this.initConnection();
                    continue;
                }
                if (value == ACK) {
                    log.debug("[RECV - HEX] << 06");
                    status = true;
                } else {
                    transmissionCounter = transmissionCounter + 1;
                    log.debug(String.format("got %02X - raise transmission counter to ", value) + transmissionCounter);
                }
            } else {
                transmissionCounter = transmissionCounter + 1;
            }

        }
        return status;
    }

    /**
     * Sends a single byte to the interface
     *
     * @param value
     * @return true on success, false otherwise
     */
    private boolean send(byte value) {
        return send(new byte[] {value});
    }

    /**
     * Send byte array to the interface
     *
     * @param value
     * @return true on success, false otherwise
     */
    private boolean send(byte[] value) {
        // Writes are attempted only while connected; otherwise false is returned without touching
        // the stream.
        if (this.connectionEstablished) {
            try {
                log.debug("[SEND - HEX] >> " + Helper.byteArrayToHex(value));
                this.out.write(value);
                return true;
            } catch (IOException e) {
                System.out.println("Error while sending");
                return false;
            }
        }
        return false;
    }

    /**
     * Retrieve a single response
     */
    @Override
    protected ZVTResponse receiveResponse(ZVTResponse response) throws ECRException {
        // Each failed attempt, either no frame (null) or a CRC mismatch, answers NAK so the
        // terminal resends. After three failures null is returned, so callers must handle a null
        // response.
        int transmissionCounter = 0;
        byte[] value = null;
        // 3 re-transmissions if no frame was received or the CRC is not OK
        ZVTResponse r = null;
        while (transmissionCounter < 3) {
            value = receiveFrame();
            if (value != null && this.checkCRC(value)) {
                // The ACK is sent before parsing, so a parse error still leaves the terminal
                // acknowledged.
                send(ACK);
                // CRC OK - return received data with status info
                r = response.parse(this.unescapeResponse(value));
                break;
            } else {
                transmissionCounter = transmissionCounter + 1;
                // no frame or CRC NOK - send NAK and wait for data again...
                send(NAK);
            }
        }


        return r;
    }

    /**
     * WaitForDoubleDLE is entered after a DLE inside the data. It decides between an escaped DLE
     * (continue the data), ETX (the CRC follows), or an error.
     */
    private enum ReceiveStates {
        WaitForStartingDLE, WaitForSTX, APDUData, WaitForDoubleDLE, WaitForCRCLow, WaitForCRCHigh, Completed, Error
    }

    /**
     * Retrieves a single frame from the interface
     *
     * @return frame byte array
     */
    private byte[] receiveFrame()
    {
        ReceiveStates state = ReceiveStates.WaitForStartingDLE;
        ArrayList<Byte> frame = new ArrayList<Byte>();

        Byte currentByte;
        byte[] returnValue = null;
        boolean finished = false;
        while (!finished) {
            try {
                // An empty frame means no start DLE has been accepted yet. This also holds after a
                // missing STX clears the frame, so the read for that byte uses readByte() without
                // an argument. Every later byte must arrive within timeout1, or the whole frame is
                // dropped as null.
                if (frame.size() == 0) {
                    currentByte = this.readByte(); // read first byte without timeout
                } else {
                    currentByte = this.readByte(this.timeout1);
                }

            } catch (TimeoutException ex) {
                log.warn("Timeout 1 happened (timeout: " + this.timeout1 + "ms)");
                return null;
            }

            // Every byte after the start DLE is kept raw, escape DLEs included, because
            // unescapeResponse and checkCRC expect the frame exactly as it was sent.
            if (state != ReceiveStates.WaitForStartingDLE) {
                frame.add(currentByte);
            }

            // Bytes before a DLE are skipped without being stored, so leading noise is ignored.
            if ((state == ReceiveStates.WaitForStartingDLE) && currentByte == DLE) {
                frame.add(currentByte);
                state = ReceiveStates.WaitForSTX;
            } else if ((state == ReceiveStates.WaitForSTX) && currentByte == STX) {
                state = ReceiveStates.APDUData;
            } else if (state == ReceiveStates.WaitForSTX) {
                log.debug("ReceiveTpduFrame: No STX after DLE, reseting and waiting for DLE");
                frame.clear();
                state = ReceiveStates.WaitForStartingDLE;
            } else if ((state == ReceiveStates.APDUData) && currentByte == DLE) {
                state = ReceiveStates.WaitForDoubleDLE;
            } else if ((state == ReceiveStates.WaitForDoubleDLE) && currentByte == DLE) {
                state = ReceiveStates.APDUData;
            } else if ((state == ReceiveStates.WaitForDoubleDLE) && currentByte == ETX) {
                state = ReceiveStates.WaitForCRCLow;
            } else if (state == ReceiveStates.WaitForDoubleDLE) {
                log.debug(String.format("ReceiveTpduFrame: Invalid byte after DLE, received %02X", currentByte));
                finished = true;
                state = ReceiveStates.Error;
            } else if (state == ReceiveStates.WaitForCRCLow) {
                state = ReceiveStates.WaitForCRCHigh;
            } else if (state == ReceiveStates.WaitForCRCHigh) {
                returnValue = new byte[frame.size()];
                int i = 0;
                Iterator<Byte> iterator = frame.iterator();
                while (iterator.hasNext()) {
                    returnValue[i++] = iterator.next();
                }
                log.debug("[RECV - HEX] << " + Helper.byteArrayToHex(returnValue));
                finished = true;
                state = ReceiveStates.Completed;
            }
        } // while (!finished)

        if (state == ReceiveStates.Completed) {
            return returnValue;
        }
        return null;
    }
}
