/*
 * Delivers received messages from Java code to a managed listener. Loading the class registers the
 * single native callback with the Mono runtime. Constructing a direct instance activates the
 * managed peer. Every onMessageReceived call is then handed straight to the native method. refList
 * keeps added objects reachable until monodroidClearReferences is called.
 */
package mono.com.ncr.orderman.communicationservices;

public class CommSession_MessageListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.norsarel.orderman.communicationservices.CommSession.MessageListener
{
	public static final String __md_methods;
	// Registers the native callbacks with the Mono runtime
	static {
		// There is one entry, for n_onMessageReceived, and its JNI signature must match the native
		// declaration below.
		__md_methods = 
			"n_onMessageReceived:(Lcom/norsarel/orderman/communicationservices/Message;)V:GetOnMessageReceived_Lcom_norsarel_orderman_communicationservices_Message_Handler:Com.Ncr.Orderman.Communicationservices.CommSession/IMessageListenerInvoker, NcrComBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Ncr.Orderman.Communicationservices.CommSession+IMessageListenerImplementor, NcrComBinding", CommSession_MessageListenerImplementor.class, __md_methods);
	}


	public CommSession_MessageListenerImplementor ()
	{
		super ();
		// Creates the managed peer unless a subclass does so
		if (getClass () == CommSession_MessageListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Ncr.Orderman.Communicationservices.CommSession+IMessageListenerImplementor, NcrComBinding", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The Message reference is forwarded as is. Any filtering or parsing happens on the managed
	 * side.
	 */
	public void onMessageReceived (com.norsarel.orderman.communicationservices.Message message)
	{
		n_onMessageReceived (message);
	}

	private native void n_onMessageReceived (com.norsarel.orderman.communicationservices.Message message);

	/**
	 * refList is created lazily, so a peer that never receives references holds no list at all.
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
