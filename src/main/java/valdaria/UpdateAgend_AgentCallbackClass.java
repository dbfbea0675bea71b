/*
 * Receives notice that an agent service became available or was lost, and forwards each to a
 * managed handler along with the AgentSDK object it is given. The static block registers both
 * natives with the Mono runtime. The no-argument constructor binds each exact instance to its
 * managed peer, and refList keeps Java objects reachable on the managed side's behalf. Nothing
 * here enforces an order between available and lost; any pairing is left to the managed handler.
 */
package valdaria;

public class UpdateAgend_AgentCallbackClass
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.norsarel.odin.libagent.AgentSDKBinder.Callbacks
{
	// Native methods and their managed handlers, registered with the Mono runtime
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onAgentAvailable:(Lcom/norsarel/odin/libagent/AgentSDK;)V:GetOnAgentAvailable_Lcom_norsarel_odin_libagent_AgentSDK_Handler:Com.Ncr.Odin.Libagent.AgentSDKBinder/ICallbacksInvoker, NcrComBindingAgendt\n" +
			"n_onAgentLost:()V:GetOnAgentLostHandler:Com.Ncr.Odin.Libagent.AgentSDKBinder/ICallbacksInvoker, NcrComBindingAgendt\n" +
			"";
		// The managed name uses + for a nested type, while the Java class joins the outer and
		// inner names with an underscore.
		mono.android.Runtime.register ("MelzerX3000.Orderman.UpdateAgend+AgentCallbackClass, Melzer.X3000.Droid", UpdateAgend_AgentCallbackClass.class, __md_methods);
	}


	public UpdateAgend_AgentCallbackClass ()
	{
		super ();
		if (this.getClass () == UpdateAgend_AgentCallbackClass.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Orderman.UpdateAgend+AgentCallbackClass, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onAgentAvailable (com.norsarel.odin.libagent.AgentSDK p0)
	{
		n_onAgentAvailable (p0);
	}

	private native void n_onAgentAvailable (com.norsarel.odin.libagent.AgentSDK p0);


	@Override
	public void onAgentLost ()
	{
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
