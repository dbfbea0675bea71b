/*
 * Passes cash-changer status-change events, each carrying a device, an int and a Map, from Java to
 * managed code on the Mono runtime. Registration in the static block happens once, when the class
 * loads and before any instance exists, and binds n_onCChangerStatusChange. After that each call
 * goes straight through with no checks, so null arguments reach the managed side as they are.
 */
package mono.com.epson.epos2.cashchanger;

public class StatusChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.cashchanger.StatusChangeListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCChangerStatusChange:(Lcom/epson/epos2/cashchanger/CashChanger;ILjava/util/Map;)V:GetOnCChangerStatusChange_Lcom_epson_epos2_cashchanger_CashChanger_ILjava_util_Map_Handler:Com.Epson.Epos2.Cashchanger.IStatusChangeListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Cashchanger.IStatusChangeListenerImplementor, JarBinding", StatusChangeListenerImplementor.class, __md_methods);
	}


	public StatusChangeListenerImplementor ()
	{
		if (getClass () == StatusChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Cashchanger.IStatusChangeListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onCChangerStatusChange (com.epson.epos2.cashchanger.CashChanger p0, int p1, java.util.Map p2)
	{
		n_onCChangerStatusChange (p0, p1, p2);
	}

	private native void n_onCChangerStatusChange (com.epson.epos2.cashchanger.CashChanger p0, int p1, java.util.Map p2);

	/**
	 * Created lazily on the first added reference, so it stays null for peers that never need one.
	 */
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
