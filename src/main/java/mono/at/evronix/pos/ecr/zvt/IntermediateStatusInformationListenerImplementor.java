/*
 * Lets a managed .NET object receive a Java listener callback. The static block registers the
 * native method table once, at class load. The constructor binds a managed peer to each directly
 * created instance. The callback passes its argument unchanged to a native method that the runtime
 * routes to the managed handler. The reference list keeps Java objects reachable while the managed
 * side needs them.
 */
package mono.at.evronix.pos.ecr.zvt;

public class IntermediateStatusInformationListenerImplementor
	implements
		mono.android.IGCUserPeer,
		at.evronix.pos.ecr.zvt.IntermediateStatusInformationListener
{
	public static final String __md_methods;
	static {
		// One newline-terminated entry with colon-separated fields: native name, JNI descriptor
		// (one object argument, void return), handler getter and managed invoker type.
		__md_methods = 
			"n_intermediateStatusInformation:(Lat/evronix/pos/ecr/zvt/IntermediateStatusInformation;)V:GetIntermediateStatusInformation_Lat_evronix_pos_ecr_zvt_IntermediateStatusInformation_Handler:AT.Evronix.Pos.Ecr.Zvt.IIntermediateStatusInformationListenerInvoker, Evronix\n" +
			"";
		mono.android.Runtime.register ("AT.Evronix.Pos.Ecr.Zvt.IIntermediateStatusInformationListenerImplementor, Evronix", IntermediateStatusInformationListenerImplementor.class, __md_methods);
	}


	public IntermediateStatusInformationListenerImplementor ()
	{
		super ();
		if (getClass () == IntermediateStatusInformationListenerImplementor.class)
			mono.android.TypeManager.Activate ("AT.Evronix.Pos.Ecr.Zvt.IIntermediateStatusInformationListenerImplementor, Evronix", "", this, new java.lang.Object[] {  });
	}


	public void intermediateStatusInformation (at.evronix.pos.ecr.zvt.IntermediateStatusInformation p0)
	{
		n_intermediateStatusInformation (p0);
	}

	private native void n_intermediateStatusInformation (at.evronix.pos.ecr.zvt.IntermediateStatusInformation p0);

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
