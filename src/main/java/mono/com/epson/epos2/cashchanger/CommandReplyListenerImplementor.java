/*
 * Hands a command reply from a Java listener to a managed .NET peer: the device, an int and a byte
 * array. Registering the method table at class initialization lets the runtime resolve the native
 * method before any callback can run. The constructor activates the managed peer, and the callback
 * forwards all three arguments unchanged.
 */
package mono.com.epson.epos2.cashchanger;

public class CommandReplyListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.cashchanger.CommandReplyListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCChangerCommandReply:(Lcom/epson/epos2/cashchanger/CashChanger;I[B)V:GetOnCChangerCommandReply_Lcom_epson_epos2_cashchanger_CashChanger_IarrayBHandler:Com.Epson.Epos2.Cashchanger.ICommandReplyListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Cashchanger.ICommandReplyListenerImplementor, JarBinding", CommandReplyListenerImplementor.class, __md_methods);
	}


	public CommandReplyListenerImplementor ()
	{
		super ();
		if (getClass () == CommandReplyListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Cashchanger.ICommandReplyListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onCChangerCommandReply (com.epson.epos2.cashchanger.CashChanger p0, int p1, byte[] p2)
	{
		n_onCChangerCommandReply (p0, p1, p2);
	}

	/**
	 * Has no Java body; the registration in the static block binds it, and that block always runs
	 * before any instance exists.
	 */
	private native void n_onCChangerCommandReply (com.epson.epos2.cashchanger.CashChanger p0, int p1, byte[] p2);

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
