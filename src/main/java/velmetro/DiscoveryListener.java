/*
 * Bridges the printer SDK's device-discovery callback into the managed runtime. The static block
 * registers the class and its method table with mono.android.Runtime. The constructor activates
 * the managed peer, and onDiscovery passes each found device unchanged to the native
 * n_onDiscovery. refList keeps objects added through monodroidAddReference reachable from Java
 * until they are cleared.
 */
package velmetro;

public class DiscoveryListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.discovery.DiscoveryListener
{
	public static final String __md_methods = 
			"n_onDiscovery:(Lcom/epson/epos2/discovery/DeviceInfo;)V:GetOnDiscovery_Lcom_epson_epos2_discovery_DeviceInfo_Handler:Com.Epson.Epos2.Discovery.IDiscoveryListenerInvoker, JarBinding\n" +
			"";
	static {
		mono.android.Runtime.register ("MelzerX3000.Views.X3000Views.EPSON.DiscoveryListener, Melzer.X3000.Droid", DiscoveryListener.class, __md_methods);
	}


	public DiscoveryListener ()
	{
		super ();
		// The exact-class check stops subclasses from activating this type's managed peer from
		// this constructor.
		if (getClass () == DiscoveryListener.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Views.X3000Views.EPSON.DiscoveryListener, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onDiscovery (com.epson.epos2.discovery.DeviceInfo deviceInfo)
	{
		n_onDiscovery (deviceInfo);
	}

	private native void n_onDiscovery (com.epson.epos2.discovery.DeviceInfo deviceInfo);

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
