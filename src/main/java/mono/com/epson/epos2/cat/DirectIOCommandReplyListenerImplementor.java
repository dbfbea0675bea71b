/*
 * Passes command replies from a Cat device to managed code on the Mono runtime.
 * onCatDirectIOCommandReply receives the Cat, five ints, a String and a DirectIOResult, and
 * forwards all eight in the same order to the native method registered at class load. That
 * method's JNI signature in __md_methods must match this parameter list exactly.
 */
package mono.com.epson.epos2.cat;

public class DirectIOCommandReplyListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.cat.DirectIOCommandReplyListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCatDirectIOCommandReply:(Lcom/epson/epos2/cat/Cat;IIILjava/lang/String;IILcom/epson/epos2/cat/DirectIOResult;)V:GetOnCatDirectIOCommandReply_Lcom_epson_epos2_cat_Cat_IIILjava_lang_String_IILcom_epson_epos2_cat_DirectIOResult_Handler:Com.Epson.Epos2.Cat.IDirectIOCommandReplyListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Cat.IDirectIOCommandReplyListenerImplementor, JarBinding", DirectIOCommandReplyListenerImplementor.class, __md_methods);
	}


	public DirectIOCommandReplyListenerImplementor ()
	{
		// Activation happens only when this exact class is constructed, and it passes an empty
		// argument array to match the parameterless Java constructor.
		if (getClass () == DirectIOCommandReplyListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Cat.IDirectIOCommandReplyListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onCatDirectIOCommandReply (com.epson.epos2.cat.Cat p0, int p1, int p2, int p3, java.lang.String p4, int p5, int p6, com.epson.epos2.cat.DirectIOResult p7)
	{
		n_onCatDirectIOCommandReply (p0, p1, p2, p3, p4, p5, p6, p7);
	}

	private native void n_onCatDirectIOCommandReply (com.epson.epos2.cat.Cat p0, int p1, int p2, int p3, java.lang.String p4, int p5, int p6, com.epson.epos2.cat.DirectIOResult p7);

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
