/*
 * Relays directory synchronization outcomes from Java into managed code. These are an unavailable
 * directory with its exception, a not-synchronized notice and a synchronized notice. The static
 * block registers all three native callbacks in one table when the class loads. The constructor
 * activates the managed peer for direct instances. Each public callback is a one-line pass-through
 * to its native counterpart, so the order in which they run is set by the caller. The shared
 * refList keeps objects alive for the managed peer.
 */
package mono.com.ncr.orderman.communicationservices;

public class DirectorySyncClient_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.norsarel.orderman.communicationservices.DirectorySyncClient.Listener
{
	public static final String __md_methods;
	// Registers the native callbacks with the Mono runtime
	static {
		// There are three entries, one per callback. Each JNI signature must match its native
		// declaration: the exception callback takes java.lang.Exception, and the other two take no
		// arguments and return void.
		__md_methods = 
			"n_onDirectoryUnavailable:(Ljava/lang/Exception;)V:GetOnDirectoryUnavailable_Ljava_lang_Exception_Handler:Com.Ncr.Orderman.Communicationservices.DirectorySyncClient/IListenerInvoker, NcrComBinding\n" +
			"n_onNotSynchronized:()V:GetOnNotSynchronizedHandler:Com.Ncr.Orderman.Communicationservices.DirectorySyncClient/IListenerInvoker, NcrComBinding\n" +
			"n_onSynchronized:()V:GetOnSynchronizedHandler:Com.Ncr.Orderman.Communicationservices.DirectorySyncClient/IListenerInvoker, NcrComBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Ncr.Orderman.Communicationservices.DirectorySyncClient+IListenerImplementor, NcrComBinding", DirectorySyncClient_ListenerImplementor.class, __md_methods);
	}


	public DirectorySyncClient_ListenerImplementor ()
	{
		super ();
		// Creates the managed peer unless a subclass does so
		if (getClass () == DirectorySyncClient_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Ncr.Orderman.Communicationservices.DirectorySyncClient+IListenerImplementor, NcrComBinding", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The exception is passed through without inspection, so the managed handler sees the caller's
	 * original exception object.
	 */
	public void onDirectoryUnavailable (java.lang.Exception exception)
	{
		n_onDirectoryUnavailable (exception);
	}

	private native void n_onDirectoryUnavailable (java.lang.Exception exception);


	/**
	 * onNotSynchronized and onSynchronized carry no data; the managed side tells them apart only
	 * by which native method runs.
	 */
	public void onNotSynchronized ()
	{
		n_onNotSynchronized ();
	}

	private native void n_onNotSynchronized ();


	public void onSynchronized ()
	{
		n_onSynchronized ();
	}

	private native void n_onSynchronized ();

	/**
	 * refList is shared by all three callbacks of this peer and is created lazily on the first
	 * added reference.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
