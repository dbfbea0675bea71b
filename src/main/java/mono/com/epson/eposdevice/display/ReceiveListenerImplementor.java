/*
 * Carries display receive events from the Java ReceiveListener interface over to a managed peer.
 * The static block registers the class and its native method table once, the constructor activates
 * the managed peer, and onDspReceive passes each event through unchanged.
 */
package mono.com.epson.eposdevice.display;

public class ReceiveListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.eposdevice.display.ReceiveListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDspReceive:(Ljava/lang/String;Ljava/lang/String;II)V:GetOnDspReceive_Ljava_lang_String_Ljava_lang_String_IIHandler:Com.Epson.Eposdevice.Display.IReceiveListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Eposdevice.Display.IReceiveListenerImplementor, JarBinding", ReceiveListenerImplementor.class, __md_methods);
	}


	public ReceiveListenerImplementor ()
	{
		super ();
		// Activation runs only for this exact class, so a subclass is left to activate its own
		// peer.
		if (getClass () == ReceiveListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Eposdevice.Display.IReceiveListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onDspReceive (java.lang.String p0, java.lang.String p1, int p2, int p3)
	{
		n_onDspReceive (p0, p1, p2, p3);
	}

	private native void n_onDspReceive (java.lang.String p0, java.lang.String p1, int p2, int p3);

	private java.util.ArrayList refList;
	/**
	 * Adding an object to refList keeps a strong Java reference to it, so it stays reachable; the
	 * list is created on the first add.
	 */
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
