/*
 * Carries a deposit event from a Java listener to a managed .NET peer: the device, three ints and
 * a Map. Class initialization registers the native method, and the constructor activates a managed
 * peer for instances of exactly this class. The callback forwards all five arguments, unchecked
 * and in order, to the native method bound to the managed handler.
 */
package mono.com.epson.epos2.cashchanger;

public class DepositListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.cashchanger.DepositListener
{
	public static final String __md_methods;
	static {
		// Descriptor (L…CashChanger;IIILjava/util/Map;)V: a CashChanger, three ints and a Map,
		// with a void return.
		__md_methods = 
			"n_onCChangerDeposit:(Lcom/epson/epos2/cashchanger/CashChanger;IIILjava/util/Map;)V:GetOnCChangerDeposit_Lcom_epson_epos2_cashchanger_CashChanger_IIILjava_util_Map_Handler:Com.Epson.Epos2.Cashchanger.IDepositListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Cashchanger.IDepositListenerImplementor, JarBinding", DepositListenerImplementor.class, __md_methods);
	}


	public DepositListenerImplementor ()
	{
		super ();
		if (getClass () == DepositListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Cashchanger.IDepositListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onCChangerDeposit (com.epson.epos2.cashchanger.CashChanger p0, int p1, int p2, int p3, java.util.Map p4)
	{
		n_onCChangerDeposit (p0, p1, p2, p3, p4);
	}

	private native void n_onCChangerDeposit (com.epson.epos2.cashchanger.CashChanger p0, int p1, int p2, int p3, java.util.Map p4);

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
