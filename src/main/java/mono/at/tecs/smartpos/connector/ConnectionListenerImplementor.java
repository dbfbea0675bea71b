/*
 * Relays connection outcomes from a Java listener to a managed .NET peer: success, a socket
 * IOException or an UnknownHostException. The three-entry method table is registered once when the
 * class initializes, before any constructor runs. The constructor then binds a managed peer, and
 * each callback hands its argument, or nothing, to a native method the runtime dispatches to a
 * managed handler.
 */
package mono.at.tecs.smartpos.connector;

public class ConnectionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		at.elteren.smartpos.connector.ConnectionListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnected:()V:GetOnConnectedHandler:AT.Tecs.Smartpos.Connector.IConnectionListenerInvoker, Evronix\n" +
			"n_onSocketFail:(Ljava/io/IOException;)V:GetOnSocketFail_Ljava_io_IOException_Handler:AT.Tecs.Smartpos.Connector.IConnectionListenerInvoker, Evronix\n" +
			"n_onUnknownHost:(Ljava/net/UnknownHostException;)V:GetOnUnknownHost_Ljava_net_UnknownHostException_Handler:AT.Tecs.Smartpos.Connector.IConnectionListenerInvoker, Evronix\n" +
			"";
		mono.android.Runtime.register ("AT.Tecs.Smartpos.Connector.IConnectionListenerImplementor, Evronix", ConnectionListenerImplementor.class, __md_methods);
	}


	public ConnectionListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class activates here; a subclass instance skips this
		// call.
		if (getClass () == ConnectionListenerImplementor.class)
			mono.android.TypeManager.Activate ("AT.Tecs.Smartpos.Connector.IConnectionListenerImplementor, Evronix", "", this, new java.lang.Object[] {  });
	}


	public void onConnected ()
	{
		n_onConnected ();
	}

	private native void n_onConnected ();


	public void onSocketFail (java.io.IOException p0)
	{
		n_onSocketFail (p0);
	}

	private native void n_onSocketFail (java.io.IOException p0);


	public void onUnknownHost (java.net.UnknownHostException p0)
	{
		n_onUnknownHost (p0);
	}

	private native void n_onUnknownHost (java.net.UnknownHostException p0);

	/**
	 * Created on first use, so an instance never given a reference allocates no list.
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
