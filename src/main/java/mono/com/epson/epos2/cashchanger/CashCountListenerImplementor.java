/*
 * Passes a cash-count result from a Java listener to a managed .NET peer. The one-entry method
 * table is registered when the class initializes, and construction activates a managed peer for
 * instances of exactly this class. onCChangerCashCount forwards the device, an int and a Map
 * unchanged to a native method routed to the managed handler.
 */
package mono.com.epson.epos2.cashchanger;

public class CashCountListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.cashchanger.CashCountListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCChangerCashCount:(Lcom/epson/epos2/cashchanger/CashChanger;ILjava/util/Map;)V:GetOnCChangerCashCount_Lcom_epson_epos2_cashchanger_CashChanger_ILjava_util_Map_Handler:Com.Epson.Epos2.Cashchanger.ICashCountListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Cashchanger.ICashCountListenerImplementor, JarBinding", CashCountListenerImplementor.class, __md_methods);
	}


	public CashCountListenerImplementor ()
	{
		super ();
		if (getClass () == CashCountListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Cashchanger.ICashCountListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onCChangerCashCount (com.epson.epos2.cashchanger.CashChanger p0, int p1, java.util.Map p2)
	{
		n_onCChangerCashCount (p0, p1, p2);
	}

	private native void n_onCChangerCashCount (com.epson.epos2.cashchanger.CashChanger p0, int p1, java.util.Map p2);

	private java.util.ArrayList refList;
	/**
	 * Keeps each passed object strongly reachable from Java until monodroidClearReferences runs;
	 * adding the same object twice stores it twice.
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
