/*
 * Receives what a listening postman reads: each parsed Response, a failed read, or the end of the
 * connection.
 */
package at.elteren.smartpos.connector;

import at.elteren.smartpos.data.Response;

public interface ResponseListener
{
	void onDisconnected();

	void onReadFailed();

	void onResponseReceived(Response response);
}
