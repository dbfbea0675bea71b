/*
 * Delivers a direct-IO command reply from a Java listener to a managed .NET peer: the device,
 * three ints and a String. The static block registers the native method when the class
 * initializes, and the constructor binds a managed peer to instances of exactly this class. The
 * callback forwards its five arguments, unchanged and in order, to the native method the runtime
 * dispatches to the managed handler.
 */
package mono.com.epson.epos2.cashchanger;

public class DirectIOCommandReplyListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.cashchanger.DirectIOCommandReplyListener
{
	public static final String __md_methods;
	static {
		// Descriptor (L…CashChanger;IIILjava/lang/String;)V: a CashChanger, three ints and a
		// String, with a void return; the handler name encodes the same types.
		__md_methods = 
			"n_onCChangerDirectIOCommandReply:(Lcom/epson/epos2/cashchanger/CashChanger;IIILjava/lang/String;)V:GetOnCChangerDirectIOCommandReply_Lcom_epson_epos2_cashchanger_CashChanger_IIILjava_lang_String_Handler:Com.Epson.Epos2.Cashchanger.IDirectIOCommandReplyListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Cashchanger.IDirectIOCommandReplyListenerImplementor, JarBinding", DirectIOCommandReplyListenerImplementor.class, __md_methods);
	}


	public DirectIOCommandReplyListenerImplementor ()
	{
		super ();
		if (getClass () == DirectIOCommandReplyListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Cashchanger.IDirectIOCommandReplyListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onCChangerDirectIOCommandReply (com.epson.epos2.cashchanger.CashChanger p0, int p1, int p2, int p3, java.lang.String p4)
	{
		n_onCChangerDirectIOCommandReply (p0, p1, p2, p3, p4);
	}

	private native void n_onCChangerDirectIOCommandReply (com.epson.epos2.cashchanger.CashChanger p0, int p1, int p2, int p3, java.lang.String p4);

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
