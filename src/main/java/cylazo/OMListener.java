/*
 * Listens for new sessions from the messaging client and forwards each CommSession to managed code
 * through n_onNewSession. The static block binds that method with the Mono runtime when the class
 * loads. The reference list keeps reachable any Java objects the managed side holds, until the
 * runtime clears them.
 */
package cylazo;

public class OMListener
	extends com.norsarel.orderman.communicationservices.MessagingClient.Listener
	implements
		mono.android.IGCUserPeer
{
	// Registers this Java peer and its native callbacks with the Mono runtime.
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onNewSession:(Lcom/norsarel/orderman/communicationservices/CommSession;)V:GetOnNewSession_Lcom_norsarel_orderman_communicationservices_CommSession_Handler\n" +
			"";
		mono.android.Runtime.register ("MelzerX3000.StaticServiceChannel.OMListener, Melzer.X3000.Droid", OMListener.class, __md_methods);
	}


	public OMListener ()
	{
		super ();
		// Subclasses activate their own managed peer.
		if (getClass () == OMListener.class)
			mono.android.TypeManager.Activate ("MelzerX3000.StaticServiceChannel.OMListener, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}

	@Override
	public void onNewSession (com.norsarel.orderman.communicationservices.CommSession session)
	{
		// The session is passed on unchanged; all handling happens in the managed handler.
		n_onNewSession (session);
	}

	private native void n_onNewSession (com.norsarel.orderman.communicationservices.CommSession session);

	/**
	 * Null until monodroidAddReference first runs.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
