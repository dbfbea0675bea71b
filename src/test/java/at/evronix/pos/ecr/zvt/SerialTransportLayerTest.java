/*
 * ZVT over a serial line: the exchange through SerialTransportLayer on in-memory streams that
 * hold what the terminal sends, then the line rules it rests on: framing, CRC, ACK/NAK and retries,
 * the receive state machine.
 */
package at.evronix.pos.ecr.zvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.evronix.pos.ecr.ECRException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SerialTransportLayerTest {

    private static final String ACK = "06";
    private static final String NAK = "15";
    // frames: DLE STX, APDU with DLE doubled, DLE ETX, CRC low byte first
    private static final String POSITIVE_ACK = "100280000010035BED"; // 80 00 00
    private static final String INSERT_CARD = "100204FF010A10033D2A"; // 04 FF 01 0A
    private static final String STATUS_INFORMATION = "1002040F092700040000000010100010031335"; // 27 00, amount 10.00
    private static final String COMPLETION = "1002060F001003CB3B";
    private static final String AUTHORIZATION = "06010A04000000001000490978"; // 10.00 EUR

    private static final List<IntermediateStatusInformationListener> NO_LISTENERS = new ArrayList<>();

    /** SerialTransportLayer with streams in place of the port; counts how often the line is opened. */
    private static class StreamLayer extends SerialTransportLayer {
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        final InputStream terminal;
        int opens;

        StreamLayer(List<IntermediateStatusInformationListener> listeners, String terminalHex) {
            super(listeners, "stream", 9600, 2, 5000, 1000);
            terminal = new ByteArrayInputStream(Helper.hexStringToByteArray(terminalHex));
        }

        @Override
        protected boolean initConnection() {
            opens++;
            in = terminal;
            out = sent;
            connectionEstablished = true;
            return true;
        }

        String sent() {
            return Helper.byteArrayToHex(sent.toByteArray()).toUpperCase();
        }
    }

    @Test
    public void authorizationHandsOnIntermediateStatusAndReturnsStatusInformation() throws Exception {
        List<Integer> statuses = new ArrayList<>();
        StreamLayer layer = new StreamLayer(Collections.singletonList(i -> statuses.add(i.getStatus())),
                ACK + POSITIVE_ACK + INSERT_CARD + ACK + STATUS_INFORMATION + ACK + COMPLETION + ACK);
        ZVTResponse response = layer.exchange(AUTHORIZATION);
        // the amount's 10 goes doubled on the line and comes back single
        assertEquals("100206010A040000000010100049097810036CAA" + ACK + ACK + POSITIVE_ACK + ACK + POSITIVE_ACK
                + ACK + POSITIVE_ACK, layer.sent());
        assertEquals(Arrays.asList(0x0A), statuses);
        assertEquals("270004000000001000", response.getStatusInformation());
    }

    @Test
    public void exchangeFailsOnUnlistedPortRefusalAndAbort() {
        assertFails(new SerialTransportLayer(NO_LISTENERS, "ttyNOTLISTED"), "No connection");
        assertFails(new StreamLayer(NO_LISTENERS, ACK + "10028483001003A045"), "error 83"); // 84 83 00
        assertFails(new StreamLayer(NO_LISTENERS, ACK + POSITIVE_ACK + "1002061E016C10036C3D" + ACK), "result code 6C");
    }

    private void assertFails(TransportLayer layer, String message) {
        try {
            layer.exchange(AUTHORIZATION);
            fail();
        } catch (ECRException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void receiveSkipsNoiseAndMissingStxAndNaksWrongCrc() throws Exception {
        StreamLayer layer = new StreamLayer(NO_LISTENERS, "4142" + "1041" + "100204FF010A10033D2B" + INSERT_CARD);
        layer.initConnection();
        ZVTResponse response = layer.receiveResponse(new ZVTResponse());
        assertEquals(0x04, response.getCla());
        assertEquals(0xFF, response.getInstr());
        assertEquals(NAK + ACK, layer.sent());
    }

    @Test
    public void receiveNaksBrokenFramesAndGivesUpAfterThree() throws Exception {
        // invalid byte after DLE, wrong CRC, a frame that breaks off (timeout1)
        StreamLayer layer = new StreamLayer(NO_LISTENERS, "1002801041" + "100280000010035BEE" + "100280");
        layer.initConnection();
        assertNull(layer.receiveResponse(new ZVTResponse()));
        assertEquals(NAK + NAK + NAK, layer.sent());
    }

    @Test
    public void sendRetriesOnNakAndTimeout2ThreeTimesAtMost() throws Exception {
        StreamLayer layer = new StreamLayer(NO_LISTENERS, NAK + ACK);
        layer.initConnection();
        assertTrue(layer.sendMessage(POSITIVE_ACK));
        assertEquals(POSITIVE_ACK + POSITIVE_ACK, layer.sent());

        layer = new StreamLayer(NO_LISTENERS, NAK + NAK + NAK + ACK);
        layer.initConnection();
        assertFalse(layer.sendMessage(POSITIVE_ACK));
        assertEquals(POSITIVE_ACK + POSITIVE_ACK + POSITIVE_ACK, layer.sent());

        // a byte that is neither ACK nor NAK (line noise) uses up a try as well
        layer = new StreamLayer(NO_LISTENERS, "41" + NAK + "00" + ACK);
        layer.initConnection();
        assertFalse(layer.sendMessage(POSITIVE_ACK));
        assertEquals(POSITIVE_ACK + POSITIVE_ACK + POSITIVE_ACK, layer.sent());

        // no answer: the line is closed and opened again after each timeout2
        layer = new StreamLayer(NO_LISTENERS, "");
        Field timeout2 = SerialTransportLayer.class.getDeclaredField("timeout2");
        timeout2.setAccessible(true);
        timeout2.setInt(layer, 50);
        layer.initConnection();
        assertFalse(layer.sendMessage(POSITIVE_ACK));
        assertEquals(POSITIVE_ACK + POSITIVE_ACK + POSITIVE_ACK, layer.sent());
        assertEquals(4, layer.opens);
    }
}
