/*
 * Acts as a second session listener for the messaging client, with its handling in managed code.
 * Class loading registers n_onNewSession, the constructors build the Java parent and then activate
 * the managed object, and onNewSession forwards each session. It registers and forwards exactly as
 * OMListener does, but it binds a different managed type and adds a two-argument constructor.
 */
package cylazo;

public class cOrdermanTransfer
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
		mono.android.Runtime.register ("MelzerX3000.StaticServiceChannel.cOrdermanTransfer, Melzer.X3000.Droid", cOrdermanTransfer.class, __md_methods);
	}


	public cOrdermanTransfer ()
	{
		super ();
		// Subclasses activate their own managed peer.
		if (getClass () == cOrdermanTransfer.class)
			mono.android.TypeManager.Activate ("MelzerX3000.StaticServiceChannel.cOrdermanTransfer, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The Java parent is built with no arguments, so text and number go only to the managed
	 * constructor. In the array, number is boxed to an Integer, matching the String and Int32
	 * entries of the type list.
	 */
	public cOrdermanTransfer (java.lang.String text, int number)
	{
		super ();
		if (getClass () == cOrdermanTransfer.class)
			mono.android.TypeManager.Activate ("MelzerX3000.StaticServiceChannel.cOrdermanTransfer, Melzer.X3000.Droid", "System.String, mscorlib:System.Int32, mscorlib", this, new java.lang.Object[] { text, number });
	}

	@Override
	public void onNewSession (com.norsarel.orderman.communicationservices.CommSession session)
	{
		n_onNewSession (session);
	}

	private native void n_onNewSession (com.norsarel.orderman.communicationservices.CommSession session);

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
