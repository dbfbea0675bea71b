/*
 * Passes cash-changer dispense events from Java to managed code on the Mono runtime. Class loading
 * registers the single native method, construction activates the managed peer, and
 * onCChangerDispense forwards the device and its int argument to it.
 */
package mono.com.epson.epos2.cashchanger;

public class DispenseListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.cashchanger.DispenseListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCChangerDispense:(Lcom/epson/epos2/cashchanger/CashChanger;I)V:GetOnCChangerDispense_Lcom_epson_epos2_cashchanger_CashChanger_IHandler:Com.Epson.Epos2.Cashchanger.IDispenseListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Cashchanger.IDispenseListenerImplementor, JarBinding", DispenseListenerImplementor.class, __md_methods);
	}


	public DispenseListenerImplementor ()
	{
		// The exact-class check activates the peer only when this type itself is constructed, so a
		// subclass does not get this type's managed peer activated from here.
		if (getClass () == DispenseListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Cashchanger.IDispenseListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onCChangerDispense (com.epson.epos2.cashchanger.CashChanger p0, int p1)
	{
		n_onCChangerDispense (p0, p1);
	}

	private native void n_onCChangerDispense (com.epson.epos2.cashchanger.CashChanger p0, int p1);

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
