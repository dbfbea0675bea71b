/*
 * Relays response-stream events from a Java listener to a managed .NET peer: disconnection, a
 * failed read, or a received Response. The static block registers all three native methods at
 * class initialization, and the constructor binds a managed peer to each instance of exactly this
 * class. Each public callback calls its native twin with the same arguments, leaving any handling
 * to the managed side.
 */
package mono.at.tecs.smartpos.connector;

public class ResponseListenerImplementor
	implements
		mono.android.IGCUserPeer,
		at.elteren.smartpos.connector.ResponseListener
{
	public static final String __md_methods;
	static {
		// Entries with descriptor ()V take no arguments; only the response entry carries an
		// object.
		__md_methods = 
			"n_onDisconnected:()V:GetOnDisconnectedHandler:AT.Tecs.Smartpos.Connector.IResponseListenerInvoker, Evronix\n" +
			"n_onReadFailed:()V:GetOnReadFailedHandler:AT.Tecs.Smartpos.Connector.IResponseListenerInvoker, Evronix\n" +
			"n_onResponseReceived:(Lat/elteren/smartpos/data/Response;)V:GetOnResponseReceived_Lat_elteren_smartpos_data_Response_Handler:AT.Tecs.Smartpos.Connector.IResponseListenerInvoker, Evronix\n" +
			"";
		mono.android.Runtime.register ("AT.Tecs.Smartpos.Connector.IResponseListenerImplementor, Evronix", ResponseListenerImplementor.class, __md_methods);
	}


	public ResponseListenerImplementor ()
	{
		super ();
		if (getClass () == ResponseListenerImplementor.class)
			mono.android.TypeManager.Activate ("AT.Tecs.Smartpos.Connector.IResponseListenerImplementor, Evronix", "", this, new java.lang.Object[] {  });
	}


	public void onDisconnected ()
	{
		n_onDisconnected ();
	}

	private native void n_onDisconnected ();


	public void onReadFailed ()
	{
		n_onReadFailed ();
	}

	private native void n_onReadFailed ();


	public void onResponseReceived (at.elteren.smartpos.data.Response p0)
	{
		n_onResponseReceived (p0);
	}

	private native void n_onResponseReceived (at.elteren.smartpos.data.Response p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing drops the held references but keeps the list for later additions; before the first
	 * add it does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
