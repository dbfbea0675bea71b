/*
 * Passes the integer setup result from the binder Stub to a managed peer. Registration in the
 * static block comes before construction, and construction binds the peer.
 */
package cynovia;

public class SetupListener
	extends cn.nexgo.smartconnect.listener.ISetupResultListener.Stub
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onSetupResult:(I)V:GetOnSetupResult_IHandler\n" +
			"";
		mono.android.Runtime.register ("MelzerX3000.GlobalPayment.SetupListener, Melzer.X3000.Droid", SetupListener.class, __md_methods);
	}


	public SetupListener ()
	{
		super ();
		// Only an exact SetupListener activates here, so a Java subclass is left to activate its
		// own managed type instead of getting a second peer.
		if (getClass () == SetupListener.class)
			mono.android.TypeManager.Activate ("MelzerX3000.GlobalPayment.SetupListener, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onSetupResult (int result)
	{
		n_onSetupResult (result);
	}

	private native void n_onSetupResult (int result);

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
