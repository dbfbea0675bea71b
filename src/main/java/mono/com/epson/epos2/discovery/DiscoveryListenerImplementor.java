/*
 * Forwards discovery callbacks from Java to managed code through a native method. The class is
 * registered with the Mono runtime once, when the class is loaded. Each instance is activated
 * against its managed peer, and referenced objects are kept reachable through a list.
 */
package mono.com.epson.epos2.discovery;

public class DiscoveryListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.discovery.DiscoveryListener
{
	public static final String __md_methods;
	static {
		// The descriptor (Lcom/epson/epos2/discovery/DeviceInfo;)V takes one DeviceInfo and
		// returns void.
		__md_methods = 
			"n_onDiscovery:(Lcom/epson/epos2/discovery/DeviceInfo;)V:GetOnDiscovery_Lcom_epson_epos2_discovery_DeviceInfo_Handler:Com.Epson.Epos2.Discovery.IDiscoveryListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Discovery.IDiscoveryListenerImplementor, JarBinding", DiscoveryListenerImplementor.class, __md_methods);
	}


	public DiscoveryListenerImplementor ()
	{
		super ();
		if (getClass () == DiscoveryListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Discovery.IDiscoveryListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}

	public void onDiscovery (com.epson.epos2.discovery.DeviceInfo p0)
	{
		n_onDiscovery (p0);
	}

	private native void n_onDiscovery (com.epson.epos2.discovery.DeviceInfo p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add, so a peer that is never given references allocates
		// nothing.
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
