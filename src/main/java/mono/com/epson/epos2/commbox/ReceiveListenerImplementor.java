/*
 * Passes a receive-listener callback from Java into managed Mono code. The static block registers
 * the class and its native method table with the Mono runtime before any instance exists. The
 * constructor binds each new instance to its managed counterpart, and the callback goes straight
 * to a native method. Objects held in the reference list stay reachable for as long as this peer
 * does.
 */
package mono.com.epson.epos2.commbox;

public class ReceiveListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.commbox.ReceiveListener
{
	public static final String __md_methods;
	static {
		// Each entry joins four fields with colons: native method, JNI signature, handler and
		// invoker type. The signature here means a CommBox and three Strings in, void out.
		__md_methods = 
			"n_onCommBoxReceive:(Lcom/epson/epos2/commbox/CommBox;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:GetOnCommBoxReceive_Lcom_epson_epos2_commbox_CommBox_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler:Com.Epson.Epos2.Commbox.IReceiveListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Commbox.IReceiveListenerImplementor, JarBinding", ReceiveListenerImplementor.class, __md_methods);
	}


	public ReceiveListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class is activated here, so a subclass instance skips
		// this call.
		if (getClass () == ReceiveListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Commbox.IReceiveListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}

	public void onCommBoxReceive (com.epson.epos2.commbox.CommBox p0, java.lang.String p1, java.lang.String p2, java.lang.String p3)
	{
		n_onCommBoxReceive (p0, p1, p2, p3);
	}

	private native void n_onCommBoxReceive (com.epson.epos2.commbox.CommBox p0, java.lang.String p1, java.lang.String p2, java.lang.String p3);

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
