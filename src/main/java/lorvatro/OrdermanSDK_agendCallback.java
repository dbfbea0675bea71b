/*
 * Implements the agent SDK's callback interface for managed code. It reports when an agent becomes
 * available, passing the AgentSDK, and when the agent is lost, with no argument. Unlike the other
 * peers it extends no framework class, so its constructor runs Object's constructor and then
 * activates the managed object.
 */
package lorvatro;

public class OrdermanSDK_agendCallback
	implements
		mono.android.IGCUserPeer,
		com.norsarel.odin.libagent.AgentSDKBinder.Callbacks
{
	// Registers this Java peer and its native callbacks with the Mono runtime.
	public static final String __md_methods;
	static {
		// Each entry adds a fourth field naming an interface invoker type in another assembly,
		// which the entries of the superclass-based peers do not have.
		__md_methods = 
			"n_onAgentAvailable:(Lcom/norsarel/odin/libagent/AgentSDK;)V:GetOnAgentAvailable_Lcom_norsarel_odin_libagent_AgentSDK_Handler:Com.Ncr.Odin.Libagent.AgentSDKBinder/ICallbacksInvoker, NcrComBindingAgendt\n" +
			"n_onAgentLost:()V:GetOnAgentLostHandler:Com.Ncr.Odin.Libagent.AgentSDKBinder/ICallbacksInvoker, NcrComBindingAgendt\n" +
			"";
		mono.android.Runtime.register ("MelzerX3000.Classes.OrdermanSDK+agendCallback, Melzer.X3000.Droid", OrdermanSDK_agendCallback.class, __md_methods);
	}


	public OrdermanSDK_agendCallback ()
	{
		super ();
		// Subclasses activate their own managed peer.
		if (getClass () == OrdermanSDK_agendCallback.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Classes.OrdermanSDK+agendCallback, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}

	@Override
	public void onAgentAvailable (com.norsarel.odin.libagent.AgentSDK sdk)
	{
		n_onAgentAvailable (sdk);
	}

	private native void n_onAgentAvailable (com.norsarel.odin.libagent.AgentSDK sdk);

	@Override
	public void onAgentLost ()
	{
		// onAgentLost has the signature ()V, so only the call itself crosses to managed code.
		n_onAgentLost ();
	}

	private native void n_onAgentLost ();

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
