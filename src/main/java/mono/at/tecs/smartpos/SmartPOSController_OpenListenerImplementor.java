/*
 * Forwards card-detection and error callbacks from a Java listener to a managed .NET peer. Class
 * loading registers a two-entry native method table. The constructor activates a managed peer only
 * for instances of exactly this class. onDetected and onError pass their arguments unchanged to
 * native methods that the runtime routes to managed handlers, and a lazily built list holds Java
 * references the managed side asks to keep alive.
 */
package mono.at.tecs.smartpos;

public class SmartPOSController_OpenListenerImplementor
	implements
		mono.android.IGCUserPeer,
		at.elteren.smartpos.SmartPOSController.OpenListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDetected:(Lat/elteren/smartpos/CardControl;I[B)V:GetOnDetected_Lat_elteren_smartpos_CardControl_IarrayBHandler:AT.Tecs.Smartpos.SmartPOSController/IOpenListenerInvoker, Evronix\n" +
			"n_onError:(Lat/elteren/smartpos/data/RFReturnCode;)V:GetOnError_Lat_elteren_smartpos_data_RFReturnCode_Handler:AT.Tecs.Smartpos.SmartPOSController/IOpenListenerInvoker, Evronix\n" +
			"";
		mono.android.Runtime.register ("AT.Tecs.Smartpos.SmartPOSController+IOpenListenerImplementor, Evronix", SmartPOSController_OpenListenerImplementor.class, __md_methods);
	}


	public SmartPOSController_OpenListenerImplementor ()
	{
		super ();
		if (getClass () == SmartPOSController_OpenListenerImplementor.class)
			mono.android.TypeManager.Activate ("AT.Tecs.Smartpos.SmartPOSController+IOpenListenerImplementor, Evronix", "", this, new java.lang.Object[] {  });
	}


	public void onDetected (at.elteren.smartpos.CardControl p0, int p1, byte[] p2)
	{
		n_onDetected (p0, p1, p2);
	}

	private native void n_onDetected (at.elteren.smartpos.CardControl p0, int p1, byte[] p2);


	public void onError (at.elteren.smartpos.data.RFReturnCode p0)
	{
		n_onError (p0);
	}

	private native void n_onError (at.elteren.smartpos.data.RFReturnCode p0);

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
