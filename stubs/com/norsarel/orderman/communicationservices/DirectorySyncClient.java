/*
 * Stand-in for the Orderman SDK's directory synchronisation client: just its two listener
 * interfaces, which mono.com.ncr.orderman.communicationservices.DirectorySyncClient_ListenerImplementor
 * and DirectorySyncClient_ProgressListenerImplementor implement.
 */
package com.norsarel.orderman.communicationservices;

public class DirectorySyncClient
{
	public interface Listener
	{
		void onDirectoryUnavailable (Exception exception);
		void onNotSynchronized ();
		void onSynchronized ();
	}

	public interface ProgressListener
	{
		void onCompleted ();
		void onFailed (Exception exception);
		void onProgress (float progress);
	}
}
