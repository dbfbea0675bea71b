/*
 * Gives every transport one set of calls, so callers reach a Bluetooth or TCP link the same way.
 * Connection events and incoming responses arrive through the listener objects passed to connect
 * and startListening. Only disconnect declares IOException.
 */
package at.elteren.smartpos;

import at.elteren.smartpos.connector.ConnectionListener;
import at.elteren.smartpos.connector.ResponseListener;
import at.elteren.smartpos.data.ConnectionType;

import java.io.IOException;

/**
 * This defines an interface to be a postman. A postman starts a connection connect/disconnect
 * or send a message to a connected device. This is to unify/simplify the communication to the
 * connected subsystem, the method should not have different behavior
 */
interface iPostman
{
	void connect(ConnectionListener listener);

	void disconnect() throws IOException;

	void sendMessage(final String msg);

	void startListening(ResponseListener listener);

	ConnectionType getType();

	boolean isConnected();
}
