/*
 * Relays a configuration-change event, the device and an int, from a Java listener to a managed
 * .NET peer. The static block registers one native method per class load, and the constructor
 * activates a managed peer for instances of exactly this class. onCChangerConfigChange passes its
 * arguments straight to the native method, which the runtime routes to the managed handler.
 */
package mono.com.epson.epos2.cashchanger;

public class ConfigChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.cashchanger.ConfigChangeListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCChangerConfigChange:(Lcom/epson/epos2/cashchanger/CashChanger;I)V:GetOnCChangerConfigChange_Lcom_epson_epos2_cashchanger_CashChanger_IHandler:Com.Epson.Epos2.Cashchanger.IConfigChangeListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Cashchanger.IConfigChangeListenerImplementor, JarBinding", ConfigChangeListenerImplementor.class, __md_methods);
	}


	public ConfigChangeListenerImplementor ()
	{
		super ();
		if (getClass () == ConfigChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Cashchanger.IConfigChangeListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onCChangerConfigChange (com.epson.epos2.cashchanger.CashChanger p0, int p1)
	{
		n_onCChangerConfigChange (p0, p1);
	}

	private native void n_onCChangerConfigChange (com.epson.epos2.cashchanger.CashChanger p0, int p1);

	/**
	 * Holds Java references on behalf of the managed peer; stays null until the first
	 * monodroidAddReference call.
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
