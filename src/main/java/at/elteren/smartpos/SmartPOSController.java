package at.elteren.smartpos;

import android.bluetooth.BluetoothDevice;

import at.elteren.ControlParser.Command;
import at.elteren.smartpos.connector.ConnectionListener;
import at.elteren.smartpos.connector.MessageBuilder;
import at.elteren.smartpos.connector.ResponseListener;
import at.elteren.smartpos.data.RFReturnCode;
import at.elteren.smartpos.data.Transaction;
import at.elteren.smartpos.exception.TransactionFieldException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * Entry point to the SmartPOS: connects via Bluetooth or TCP, sends transactions, hands the
 * responses to a {@link ResponseListener} and opens the RF channel for a {@link CardControl}
 */
public class SmartPOSController {
    final iPostman postman;

    /**
     * Listener for {@link #openRF(String, String, OpenListener)}
     */
    public interface OpenListener {
        /**
         * @param cardControl control of the detected card
         * @param cardType    type of the detected card
         * @param uid         serial number of the detected card
         */
        void onDetected(CardControl cardControl, int cardType, byte[] uid);

        void onError(RFReturnCode returnCode);
    }

    /**
     * Connects via Bluetooth to the given device
     */
    public SmartPOSController(BluetoothDevice device) {
        BluetoothPostman bluetoothPostman = new BluetoothPostman();
        bluetoothPostman.setBluetoothDevice(device);
        postman = bluetoothPostman;
    }

    /**
     * Connects via TCP to the given host and port
     */
    public SmartPOSController(String hostname, String port) {
        TCPPostman tcpPostman = new TCPPostman();
        tcpPostman.setHostname(hostname);
        tcpPostman.setPort(port);
        postman = tcpPostman;
    }

    public void connect(ConnectionListener listener) {
        postman.connect(listener);
    }

    public void startListening(ResponseListener listener) {
        postman.startListening(listener);
    }

    /**
     * @throws TransactionFieldException if a mandatory field is missing or a field is too long
     */
    public void sendTransaction(Transaction transaction) throws TransactionFieldException {
        postman.sendMessage(MessageBuilder.buildMessage(transaction));
    }

    public void disconnect() throws IOException {
        postman.disconnect();
    }

    /**
     * Opens the RF channel of the reader at hostname and port; the listener gets a
     * {@link CardControl} for the detected card or the error
     */
    public static void openRF(String hostname, String port, final OpenListener listener) {
        final TCPPostman rfPostman = new TCPPostman();
        rfPostman.setHostname(hostname);
        rfPostman.setPort(port);
        rfPostman.connect(new ConnectionListener() {
            @Override
            public void onConnected() {
                rfPostman.sendData(new Command((short) 1).toByteArray());
                Command answer = rfPostman.readCommand();
                if (answer == null || answer.messageType != 0x0101 || answer.getParam(0) == null) {
                    listener.onError(RFReturnCode.CONNECTION_FAILED);
                } else if (answer.getParam(0)[0] != RFReturnCode.SUCCESS.value) {
                    listener.onError(RFReturnCode.getEnum(answer.getParam(0)[0]));
                } else {
                    listener.onDetected(new CardControl(rfPostman), ByteBuffer.wrap(answer.getParam(1)).getInt(), answer.getParam(2));
                }
            }

            @Override
            public void onSocketFail(IOException e) {
                listener.onError(RFReturnCode.CONNECTION_FAILED);
            }

            @Override
            public void onUnknownHost(UnknownHostException e) {
                listener.onError(RFReturnCode.CONNECTION_FAILED);
            }
        });
    }
}
