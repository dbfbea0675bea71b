/*
 * Forwards each state string received through the binder Stub, unchanged, to the managed peer's
 * native handler.
 */
package cynovia;

public class StateListener
	extends cn.nexgo.smartconnect.listener.IStateResultListener.Stub
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onStateResult:(Ljava/lang/String;)V:GetOnStateResult_Ljava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("MelzerX3000.GlobalPayment.StateListener, Melzer.X3000.Droid", StateListener.class, __md_methods);
	}


	public StateListener ()
	{
		super ();
		if (getClass () == StateListener.class)
			mono.android.TypeManager.Activate ("MelzerX3000.GlobalPayment.StateListener, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onStateResult (java.lang.String state)
	{
		n_onStateResult (state);
	}

	private native void n_onStateResult (java.lang.String state);

	/**
	 * Holds strong references on the managed peer's behalf, so the Java garbage collector keeps
	 * those objects while this listener lives; it is created lazily on the first add.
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
		// Null means nothing was ever added; clearing empties the list but keeps it.
		if (refList != null)
			refList.clear ();
	}
}
