package at.elteren.smartpos;

import android.util.Pair;

import at.elteren.ControlParser.Command;
import at.elteren.smartpos.data.RFKeyMode;
import at.elteren.smartpos.data.RFReturnCode;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Send and receive messages to and from the smartPOS for controlling RFID
 */
public class CardControl {
    private final TCPPostman postman;

    CardControl(TCPPostman postman) {
        this.postman = postman;
    }

    /**
     * Used to authenticate a card using M0 protocol
     *
     * @param pass password for the M0 card
     * @return {@link RFReturnCode#getEnum(byte)} - status code of the authentication
     */
    public RFReturnCode RFAuthenticateM0(byte[] pass) {
        if (postman.isConnected()) {
            Command authM0 = new Command((short) 2);
            authM0.addParam(pass);
            postman.sendData(authM0.toByteArray());

            Command answer = postman.readCommand();
            if (answer != null && answer.messageType == 0x0102) {
                if (answer.getParam(0) != null) {
                    return RFReturnCode.getEnum(answer.getParam(0)[0]);
                }
            }
        }
        return RFReturnCode.CONNECTION_FAILED;
    }

    /**
     * Used to authenticate a card using M1 protocol
     *
     * @param keyMode        the mode used to authenticate
     * @param key            key for the M1 card
     * @param block          block to authenticate
     * @param serialNumber   serial number of the card to be authenticated
     * @return {@link RFReturnCode#getEnum(byte)} - status code of the authentication
     */
    public RFReturnCode RFAuthenticateM1(RFKeyMode keyMode, byte[] key, int block, byte[] serialNumber) {
        if (postman.isConnected()) {
            Command authM1 = new Command((short) 3);
            authM1.addParam(new byte[]{keyMode.value});
            authM1.addParam(key);
            ByteBuffer b = ByteBuffer.allocate(4);
            b.putInt(block);
            authM1.addParam(b.array());
            authM1.addParam(serialNumber);
            postman.sendData(authM1.toByteArray());

            Command answer = postman.readCommand();
            if (answer != null && answer.messageType == 0x0103) {
                if (answer.getParam(0) != null) {
                    return RFReturnCode.getEnum(answer.getParam(0)[0]);
                }
            }
        }
        return RFReturnCode.CONNECTION_FAILED;
    }

    /**
     * Read one block
     *
     * @param block number of the block to be read
     * @return pair of {@link RFReturnCode} representing a status code and a byte array consisting
     * of the data read
     */
    public Pair<RFReturnCode, byte[]> RFReadBlock(int block) {
        if (postman.isConnected()) {
            Command readM0 = new Command((short) 4);
            ByteBuffer b = ByteBuffer.allocate(4);
            b.putInt(block);
            readM0.addParam(b.array());
            postman.sendData(readM0.toByteArray());

            Command answer = postman.readCommand();
            if (answer != null && answer.messageType == 0x0104) {
                if (answer.getParam(0) != null) {
                    byte[] data;
                    if (answer.getParam(1) != null) {
                        data = answer.getParam(1);
                    } else {
                        data = new byte[]{0x00};
                    }
                    return Pair.create(RFReturnCode.getEnum(answer.getParam(0)[0]), data);
                }
            }
        }
        return Pair.create(RFReturnCode.CONNECTION_FAILED, new byte[]{0x00});
    }

    /**
     * Write one block
     *
     * @param block block to be written
     * @param data  data to be written
     * @return {@link RFReturnCode#getEnum(byte)} - status code of the write
     */
    public RFReturnCode RFWriteBlock(int block, byte[] data) {
        if (postman.isConnected()) {
            Command writeM0 = new Command((short) 5);
            ByteBuffer b = ByteBuffer.allocate(4);
            b.putInt(block);
            writeM0.addParam(b.array());
            writeM0.addParam(data);
            postman.sendData(writeM0.toByteArray());

            Command answer = postman.readCommand();
            if (answer != null && answer.messageType == 0x0105) {
                if (answer.getParam(0) != null) {
                    return RFReturnCode.getEnum(answer.getParam(0)[0]);
                }
            }
        }
        return RFReturnCode.CONNECTION_FAILED;
    }

    /**
     * Closes the card session and disconnects when the device confirms it
     *
     * @return {@link RFReturnCode#SUCCESS} or {@link RFReturnCode#CONNECTION_FAILED}
     */
    public RFReturnCode RFClose() {
        if (postman.isConnected()) {
            Command closeM0 = new Command((short) 6);
            postman.sendData(closeM0.toByteArray());
            try {
                Command answer = postman.readCommand();
                if (answer != null && answer.messageType == 0x0106) {
                    if (answer.getParam(0) != null) {
                        if (answer.getParam(0)[0] == RFReturnCode.SUCCESS.value) {
                            postman.disconnect();
                            return RFReturnCode.SUCCESS;
                        }
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return RFReturnCode.CONNECTION_FAILED;
            }

        }
        return RFReturnCode.CONNECTION_FAILED;
    }

    /**
     * Transmit data without parsing to a known frame
     *
     * @param dataToCard byte array containing APDU or similar
     * @return Pair of {@link RFReturnCode} representing a status code and a byte array consisting
     * of the data read
     */
    public Pair<RFReturnCode, byte[]> RFTransmit(byte[] dataToCard) {
        if (postman.isConnected()) {
            Command transmit = new Command((short) 7);
            transmit.addParam(dataToCard);
            postman.sendData(transmit.toByteArray());

            Command answer = postman.readCommand();
            if (answer != null && answer.messageType == 0x0107) {
                if (answer.getParam(0) != null) {
                    byte[] data;
                    if (answer.getParam(1) != null) {
                        data = answer.getParam(1);
                    } else {
                        data = new byte[]{0x00};
                    }
                    return Pair.create(RFReturnCode.getEnum(answer.getParam(0)[0]), data);
                }
            }
        }
        return Pair.create(RFReturnCode.CONNECTION_FAILED, new byte[]{0x00});
    }

    /**
     * Transmit data without parsing to a known frame
     *
     * @param dataToCard list containing arbitrary many byte array, e.g. APDU and data pair
     * @return Pair of {@link RFReturnCode} representing a status code and list of all data
     * returned by the card
     */
    public Pair<RFReturnCode, ArrayList<byte[]>> RFTransmit(ArrayList<byte[]> dataToCard) {
        if (postman.isConnected()) {
            Command transmit = new Command((short) 7);
            for (byte[] msg : dataToCard) {
                transmit.addParam(msg);
            }
            postman.sendData(transmit.toByteArray());

            Command answer = postman.readCommand();
            if (answer != null && answer.messageType == 0x0107) {
                if (answer.getParam(0) != null) {
                    ArrayList<byte[]> list = new ArrayList<>();
                    for (int i = 1; answer.getParam(i) != null; i++) {
                        list.add(answer.getParam(i));
                    }
                    return Pair.create(RFReturnCode.getEnum(answer.getParam(0)[0]), list);
                }
            }
        }
        return Pair.create(RFReturnCode.CONNECTION_FAILED, new ArrayList<byte[]>());
    }
}
