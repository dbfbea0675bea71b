/*
 * Carries the receive callback for this CommBox listener into managed code. Registration of the
 * native method table happens once, at class load. Each instance is activated against its managed
 * peer when constructed. The callback's four String arguments are then passed to
 * n_onCommBoxReceive unchanged.
 */
package mono.com.epson.eposdevice.commbox;

public class ReceiveListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.eposdevice.commbox.ReceiveListener
{
	public static final String __md_methods;
	static {
		// The signature holds four java/lang/String parameters and a V (void) return; the handler
		// name repeats them.
		__md_methods = 
			"n_onCommBoxReceive:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:GetOnCommBoxReceive_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler:Com.Epson.Eposdevice.Commbox.IReceiveListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Eposdevice.Commbox.IReceiveListenerImplementor, JarBinding", ReceiveListenerImplementor.class, __md_methods);
	}


	public ReceiveListenerImplementor ()
	{
		super ();
		if (getClass () == ReceiveListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Eposdevice.Commbox.IReceiveListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}

	public void onCommBoxReceive (java.lang.String p0, java.lang.String p1, java.lang.String p2, java.lang.String p3)
	{
		// The native call runs on the caller's thread, and the call returns only after the managed
		// handler does.
		n_onCommBoxReceive (p0, p1, p2, p3);
	}

	private native void n_onCommBoxReceive (java.lang.String p0, java.lang.String p1, java.lang.String p2, java.lang.String p3);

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
