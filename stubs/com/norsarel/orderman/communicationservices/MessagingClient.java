/*
 * Stand-in for the Orderman SDK's messaging client: just its session listener, the class that
 * cylazo.OMListener and cylazo.cOrdermanTransfer extend.
 */
package com.norsarel.orderman.communicationservices;

public class MessagingClient
{
	public static abstract class Listener
	{
		public abstract void onNewSession (CommSession session);
	}
}
