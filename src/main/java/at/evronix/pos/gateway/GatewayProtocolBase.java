/*
 * Base of every protocol the gateway serves. The gateway makes one instance per connection, hands
 * it the client socket and its streams, and frames the messages as getProtocolType says: it passes
 * each FIXED_LENGTH or DELIMITER message to processInput(String) and writes back the reply; for a
 * CUSTOM protocol it calls processInput(), which reads and writes the streams itself.
 */
package at.evronix.pos.gateway;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract class GatewayProtocolBase {

	private Socket clientSocket;

	public abstract String processInput(String input);

	public void processInput() {
	}

	public void setInputStream(InputStream in) {
	}

	public void setOutputStream(OutputStream out) {
	}

	public ProtocolType getProtocolType() {
		return ProtocolType.DELIMITER;
	}

	public byte[] getDelimiter() {
		return new byte[] { 0 };
	}

	public int getLengthField() {
		return 0;
	}

	public Socket getClientSocket() {
		return clientSocket;
	}

	public void setClientSocket(Socket clientSocket) {
		this.clientSocket = clientSocket;
	}
}
