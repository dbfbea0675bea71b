/*
 * Carries smartPOS traffic over one TCP socket. connect opens the socket on a background thread
 * and reports the outcome to a ConnectionListener. sendMessage, sendData, readCommand and
 * startListening all work on the streams that connect stores, so they belong after onConnected.
 * Text messages go out as ISO-8859-1 bytes and come back through startListening, which reads each
 * four-digit length header and hands the rest to MessageBuilder.readMessage. Binary Command frames
 * use sendData and the blocking readCommand instead, and disconnect closes the socket and clears
 * the shared fields.
 */
package at.elteren.smartpos;

import at.elteren.ControlParser.Command;
import at.elteren.smartpos.connector.ConnectionListener;
import at.elteren.smartpos.connector.MessageBuilder;
import at.elteren.smartpos.connector.ResponseListener;
import at.elteren.smartpos.data.ConnectionType;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Send and receive messages to and from the SmartPOS via TCP. Text messages carry their four-digit
 * length header as over Bluetooth; {@link Command} frames serve the {@link CardControl}
 */
class TCPPostman implements iTCP {
    /**
     * Written by the connect thread and read from the caller's and listener threads, hence
     * volatile.
     */
    private volatile Socket socket;
    private volatile DataInputStream input;
    private volatile OutputStream output;
    private String hostname;
    private String port;

    @Override
    public void connect(final ConnectionListener listener) {
        // Opening the socket runs on its own thread, so connect returns at once and every listener
        // callback runs on that new thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket(hostname, Integer.parseInt(port));
                    output = s.getOutputStream();
                    input = new DataInputStream(s.getInputStream());
                    // Set only after both streams exist, so a non-null socket in isConnected means
                    // the streams are ready too.
                    socket = s;
                    listener.onConnected();
                } catch (UnknownHostException uhe) {
                    listener.onUnknownHost(uhe);
                } catch (IOException ioe) {
                    listener.onSocketFail(ioe);
                }
            }
        });
        thread.start();
    }

    @Override
    public void disconnect() throws IOException {
        // A second call after a disconnect finds socket null and only clears fields that are
        // already null.
        if (socket != null) {
            socket.close();
        }
        socket = null;
        output = null;
        input = null;
    }

    @Override
    public void sendMessage(final String msg) {
        // Each message gets its own thread, so two calls made close together are not ordered on
        // the wire by this code.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // ISO-8859-1 turns each char into one byte, so the four-digit length in the text
                // matches the byte count sent.
                sendData(msg.getBytes(StandardCharsets.ISO_8859_1));
            }
        });
        thread.start();
    }

    @Override
    public void startListening(final ResponseListener listener) {
        // The stream is captured at call time, so this must follow a completed connect; a later
        // reconnect is not seen by this loop.
        final DataInputStream in = input;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] header = new byte[4];
                //read as long as the connection is open
                while (true) {
                    try {
                        in.readFully(header);
                        String length = new String(header, StandardCharsets.ISO_8859_1);
                        // The header is the total length in ASCII digits including itself, e.g.
                        // "0012" leaves 8 body bytes; the header is put back in front so
                        // readMessage sees the whole text.
                        int dataLength = Integer.parseInt(length);
                        //read only if command is larger than the 4 character header
                        if (dataLength > 4) {
                            byte[] msg = new byte[dataLength - 4];
                            in.readFully(msg);
                            listener.onResponseReceived(MessageBuilder.readMessage(length + new String(msg, StandardCharsets.ISO_8859_1)));
                        }
                    } catch (NumberFormatException nfe) {
                        // A non-numeric header is reported and the loop goes on with the next four
                        // bytes.
                        listener.onReadFailed();
                    } catch (IOException ioe) {
                        // Any read error, including the socket being closed by disconnect, ends
                        // the loop after exactly one onDisconnected.
                        listener.onDisconnected();
                        return;
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Writes the bytes as they are, e.g. a {@link Command#toByteArray()}
     */
    void sendData(byte[] data) {
        try {
            output.write(data);
            output.flush();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * @return the next command the device sends, or null if the connection fails
     */
    Command readCommand() {
        try {
            // Blocks until a whole frame has arrived; an end of stream or socket error yields null
            // instead of an exception.
            return Command.read(input);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isConnected() {
        if (socket == null) {
            return false;
        }
        return socket.isConnected();
    }

    @Override
    public String getHostname() {
        return hostname;
    }

    @Override
    public void setHostname(String host) {
        this.hostname = host;
    }

    @Override
    public String getPort() {
        return port;
    }

    @Override
    public void setPort(String port) {
        this.port = port;
    }

    @Override
    public ConnectionType getType() {
        return ConnectionType.TCP;
    }
}
