/*
 * Forwards connection-state changes from Java into managed code through a peer object. The static
 * block registers one native method with the Mono runtime, and the runtime binds it to a managed
 * handler. The constructor then activates the managed peer for direct instances, and each
 * onConnectionStateChanged call is passed on unchanged to that native method. refList holds Java
 * objects for the managed side until monodroidClearReferences empties it.
 */
package mono.com.ncr.orderman.communicationservices;

public class CommSession_ConnectionStateListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.norsarel.orderman.communicationservices.CommSession.ConnectionStateListener
{
	public static final String __md_methods;
	// Registers the native callbacks with the Mono runtime
	static {
		// The entry is newline-terminated and colon-separated: native method name, JNI signature,
		// managed handler getter, then invoker type and assembly.
		__md_methods = 
			"n_onConnectionStateChanged:(Lcom/norsarel/orderman/communicationservices/CommSession$ConnectionState;)V:GetOnConnectionStateChanged_Lcom_norsarel_orderman_communicationservices_CommSession_ConnectionState_Handler:Com.Ncr.Orderman.Communicationservices.CommSession/IConnectionStateListenerInvoker, NcrComBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Ncr.Orderman.Communicationservices.CommSession+IConnectionStateListenerImplementor, NcrComBinding", CommSession_ConnectionStateListenerImplementor.class, __md_methods);
	}


	/**
	 * Activation passes an empty signature and an empty argument array, matching this no-argument
	 * constructor.
	 */
	public CommSession_ConnectionStateListenerImplementor ()
	{
		super ();
		// Creates the managed peer unless a subclass does so
		if (getClass () == CommSession_ConnectionStateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Ncr.Orderman.Communicationservices.CommSession+IConnectionStateListenerImplementor, NcrComBinding", "", this, new java.lang.Object[] {  });
	}


	public void onConnectionStateChanged (com.norsarel.orderman.communicationservices.CommSession.ConnectionState state)
	{
		// The state object goes through as received, with no checks or conversion, including null.
		n_onConnectionStateChanged (state);
	}

	private native void n_onConnectionStateChanged (com.norsarel.orderman.communicationservices.CommSession.ConnectionState state);

	/**
	 * refList is only allocated on the first monodroidAddReference call, and clearing keeps it for
	 * reuse.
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
