/*
 * Connects to a SmartPOS over a Bluetooth RFCOMM socket, sends text messages and reads
 * length-prefixed responses in the background. The expected order is setBluetoothDevice, then
 * connect, which opens the socket on an AsyncTask and reports through a ConnectionListener, then
 * startListening and sendMessage once onConnected fires. The output and input streams are static,
 * so every instance shares them, and the connect task, send threads and listen task all reach
 * them. Incoming frames are passed to MessageBuilder and handed to a ResponseListener.
 */
package at.elteren.smartpos;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import at.elteren.smartpos.connector.ConnectionListener;
import at.elteren.smartpos.connector.MessageBuilder;
import at.elteren.smartpos.connector.ResponseListener;
import at.elteren.smartpos.data.ConnectionType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.UUID;

/**
 * Send and receive messages to and from the SmartPOS via Bluetooth
 * and parse the input
 */
class BluetoothPostman implements iBluetooth, Serializable {
    /**
     * Written by ConnectTask on a background thread and read by send threads and ListenTask;
     * volatile makes the new reference visible to those other threads.
     */
    private static volatile PrintWriter output;
    private static volatile BufferedReader input;
    /**
     * Transient, so the running tasks are not serialized with the object.
     */
    private transient ListenTask listenTask;
    private transient ConnectTask connectTask;
    private BluetoothSocket socket;
    private BluetoothDevice device;


    @Override
    public void connect(final ConnectionListener listener) {
        if (device == null) {
            listener.onUnknownHost(new UnknownHostException("BluetoothDevice is null"));
            return;
        }

        try {
            // Creating the socket does not open it; the blocking connect happens later in
            // ConnectTask.
            socket = device.createRfcommSocketToServiceRecord(UUID.fromString("70e235d5-40a2-46a0-9acd-fcff9b6222e0"));
        } catch (IOException ioe) {
            listener.onSocketFail(ioe);
            // Clearing the socket keeps isConnected false after a failed creation.
            socket = null;
            return;
        }

        connectTask = new ConnectTask();
        connectTask.execute(listener);
    }


    @Override
    public void disconnect() throws IOException {
        // Tasks and streams are closed only while the socket is connected, but the fields are
        // cleared below in every case.
        if (socket != null && socket.isConnected()) {
            if (listenTask != null) {
                // Passing true interrupts the background thread if it is running.
                listenTask.cancel(true);
            }
            if (connectTask != null) {
                connectTask.cancel(true);
            }

            if (socket != null) {
                socket.close();
            }
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
        }
        socket = null;
        output = null;
        input = null;
    }

    @Override
    public void sendMessage(final String msg) {
        // Each message gets its own thread, so the caller never blocks on socket I/O.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With no output stream (never connected or already disconnected) the message is
                // dropped without notice. The text is written as is, with no line end added, and
                // the explicit flush is needed because PrintWriter auto-flush only acts on
                // println, printf and format.
                if (output != null) {
                    output.write(msg);
                    output.flush();
                }
            }
        });
        thread.start();
    }

    @Override
    public void startListening(final ResponseListener listener) {
        // Reads from the shared input stream, so it must run after ConnectTask has created that
        // stream.
        listenTask = new ListenTask();
        listenTask.execute(listener);
    }

    @Override
    public boolean isConnected() {
        if (socket == null) {
            return false;
        }
        return socket.isConnected();
    }

    @SuppressLint("StaticFieldLeak")
    private class ConnectTask extends AsyncTask<ConnectionListener, Void, Void> {
        @Override
        protected Void doInBackground(ConnectionListener... listeners) {
            try {
                // Blocks until the link is up or fails, which is why it runs in doInBackground.
                socket.connect();
                output = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                if (socket.isConnected()) {
                    listeners[0].onConnected();
                }

            } catch (IOException ioe1) {
                // Closes the socket and reports the original error; if the close also fails, the
                // close error is reported instead.
                try {
                    socket.close();
                    listeners[0].onSocketFail(ioe1);
                } catch (IOException ioe2) {
                    listeners[0].onSocketFail(ioe2);
                }
            }
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ListenTask extends AsyncTask<ResponseListener, Void, Void> {

        private volatile boolean alive = true;

        void terminate() {
            alive = false;
        }

        @Override
        protected Void doInBackground(ResponseListener... listeners) {
            //char array to store the length header of incoming messages
            char[] data = new char[4];
            // Number of header characters collected so far for the current frame, from 0 to 4.
            int current = 0;

            //read as long as there is something to read
            while (alive) {
                try {
                    if (!isConnected()) {
                        terminate();
                        return null;
                    }

                    // Reads one character at a time until the 4-character header is complete.
                    int r = input.read();
                    if (r == -1) {
                        terminate();
                        listeners[0].onDisconnected();
                        return null;
                    }
                    //read length of command
                    if (r != -1 && current < 4) {
                        data[current++] = (char) r;
                        //reading finished
                        if (current == 4) {
                            // The header is the decimal length of the whole frame, header
                            // included. For example, "0012" gives 12, so 8 more characters are
                            // read. A non-numeric header throws NumberFormatException, which is
                            // caught below and resets the header.
                            int dataLength = Integer.parseInt(String.valueOf(data));
                            //read only if command is larger than the 4 character header
                            if (dataLength > 4) {
                                //header already read -> correct array size
                                dataLength -= 4;
                                char[] msg = new char[dataLength];
                                msg[0] = (char) r;
                                int read = 0;
                                // A single read may return fewer characters than asked for, so the
                                // loop continues until the body is full or the stream ends.
                                while (read < dataLength && (r = input.read(msg, read, dataLength - read)) != -1) {
                                    read += r;
                                }
                                if (r != -1) {
                                    //combine data and msg
                                    String fullMsg = String.valueOf(data) + String.valueOf(msg);
                                    listeners[0].onResponseReceived(MessageBuilder.readMessage(fullMsg));
                                } else {
                                    listeners[0].onReadFailed();
                                    continue;
                                }
                            }
                            // Starts the next header. A frame whose length is 4 or less produces
                            // no callback.
                            current = 0;
                        }
                    }
                } catch (final IOException | NumberFormatException e) {
                    // Errors are logged and the header restarts, so the loop keeps listening.
                    e.printStackTrace();
                    current = 0;
                }
            }
            return null;
        }
    }

    @Override
    public String getName() {
        // Reads the device directly, so setBluetoothDevice must have been called first.
        return this.device.getName();
    }

    @Override
    public String getAddress() {
        return this.device.getAddress();
    }

    @Override 
    public void setBluetoothDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public ConnectionType getType() {
        return ConnectionType.BLUETOOTH;
    }
}
