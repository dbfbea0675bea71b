/*
 * Stand-in for the Orderman SDK's messaging session (CommSession), with the nested types the
 * peers take: its connection state and the listeners for state changes and received messages.
 * The peers only hand the session on, so it has no members of its own.
 */
package com.norsarel.orderman.communicationservices;

public class CommSession
{
	// No peer names a state; the values are left out.
	public enum ConnectionState
	{
	}

	public interface ConnectionStateListener
	{
		void onConnectionStateChanged (ConnectionState state);
	}

	public interface MessageListener
	{
		void onMessageReceived (Message message);
	}
}
