/*
 * Passes cash-changer status-update events from Java to managed code on the Mono runtime.
 * Registration at class load binds n_onCChangerStatusUpdate, and onCChangerStatusUpdate forwards
 * the device and the int to it.
 */
package mono.com.epson.epos2.cashchanger;

public class StatusUpdateListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.cashchanger.StatusUpdateListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCChangerStatusUpdate:(Lcom/epson/epos2/cashchanger/CashChanger;I)V:GetOnCChangerStatusUpdate_Lcom_epson_epos2_cashchanger_CashChanger_IHandler:Com.Epson.Epos2.Cashchanger.IStatusUpdateListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Cashchanger.IStatusUpdateListenerImplementor, JarBinding", StatusUpdateListenerImplementor.class, __md_methods);
	}


	public StatusUpdateListenerImplementor ()
	{
		if (getClass () == StatusUpdateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Cashchanger.IStatusUpdateListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onCChangerStatusUpdate (com.epson.epos2.cashchanger.CashChanger p0, int p1)
	{
		n_onCChangerStatusUpdate (p0, p1);
	}

	private native void n_onCChangerStatusUpdate (com.epson.epos2.cashchanger.CashChanger p0, int p1);

	private java.util.ArrayList refList;
	/**
	 * Each call appends, so adding the same object twice stores it twice. The list holds strong
	 * references, which keeps those objects reachable for as long as this peer is.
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
