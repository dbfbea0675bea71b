/*
 * Passes cash-changer direct-IO events from Java to managed code on the Mono runtime. Loading the
 * class registers it with the method table below, the constructor binds a managed peer, and
 * onCChangerDirectIO hands its four arguments unchanged to the native method that the table names.
 */
package mono.com.epson.epos2.cashchanger;

public class DirectIOListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.cashchanger.DirectIOListener
{
	public static final String __md_methods;
	static {
		// Each newline-ended entry gives the native method, its JNI signature, the managed handler
		// getter and the invoker type that supplies that handler; an empty string ends the table.
		__md_methods = 
			"n_onCChangerDirectIO:(Lcom/epson/epos2/cashchanger/CashChanger;IILjava/lang/String;)V:GetOnCChangerDirectIO_Lcom_epson_epos2_cashchanger_CashChanger_IILjava_lang_String_Handler:Com.Epson.Epos2.Cashchanger.IDirectIOListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Cashchanger.IDirectIOListenerImplementor, JarBinding", DirectIOListenerImplementor.class, __md_methods);
	}


	public DirectIOListenerImplementor ()
	{
		if (getClass () == DirectIOListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Cashchanger.IDirectIOListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onCChangerDirectIO (com.epson.epos2.cashchanger.CashChanger p0, int p1, int p2, java.lang.String p3)
	{
		n_onCChangerDirectIO (p0, p1, p2, p3);
	}

	private native void n_onCChangerDirectIO (com.epson.epos2.cashchanger.CashChanger p0, int p1, int p2, java.lang.String p3);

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
