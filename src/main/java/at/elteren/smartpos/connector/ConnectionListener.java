/*
 * Receives the outcome of a postman's connect: connected, a socket failure, or an unknown host.
 */
package at.elteren.smartpos.connector;

import java.io.IOException;
import java.net.UnknownHostException;

public interface ConnectionListener
{
	void onConnected();

	void onSocketFail(IOException e);

	void onUnknownHost(UnknownHostException e);
}
