/*
 * Forwards a collect event, the device plus an int, from a Java listener to a managed .NET peer.
 * Class initialization registers the single native method, and the constructor binds a managed
 * peer when the instance is exactly this class. The callback passes both arguments to the native
 * method without checking them.
 */
package mono.com.epson.epos2.cashchanger;

public class CollectListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.cashchanger.CollectListener
{
	public static final String __md_methods;
	static {
		// Descriptor (L…CashChanger;I)V: a CashChanger and an int, with a void return.
		__md_methods = 
			"n_onCChangerCollect:(Lcom/epson/epos2/cashchanger/CashChanger;I)V:GetOnCChangerCollect_Lcom_epson_epos2_cashchanger_CashChanger_IHandler:Com.Epson.Epos2.Cashchanger.ICollectListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Cashchanger.ICollectListenerImplementor, JarBinding", CollectListenerImplementor.class, __md_methods);
	}


	public CollectListenerImplementor ()
	{
		super ();
		if (getClass () == CollectListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Cashchanger.ICollectListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onCChangerCollect (com.epson.epos2.cashchanger.CashChanger p0, int p1)
	{
		n_onCChangerCollect (p0, p1);
	}

	private native void n_onCChangerCollect (com.epson.epos2.cashchanger.CashChanger p0, int p1);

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
