/*
 * Forwards RFID listener callbacks from Java into the Mono runtime: each interface method calls a
 * private native counterpart, and the static block registers those natives through
 * mono.android.Runtime at class load, before any instance can call them. refList holds Java
 * objects the runtime asks this peer to keep reachable.
 */
package mono.com.ncr.orderman.sdk.rfid;

public class RFIDListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.norsarel.orderman.sdk.rfid.RFIDListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onAdapterLost:()V:GetOnAdapterLostHandler:Com.Ncr.Orderman.Sdk.Rfid.IRFIDListenerInvoker, JarBinding\n" +
			"n_onTagRead:(Lcom/norsarel/orderman/sdk/rfid/RFIDAdapter$TagType;[B)V:GetOnTagRead_Lcom_norsarel_orderman_sdk_rfid_RFIDAdapter_TagType_arrayBHandler:Com.Ncr.Orderman.Sdk.Rfid.IRFIDListenerInvoker, JarBinding\n" +
			"";
		// Registration runs once per class load, so every native named in __md_methods is bound
		// before the first callback arrives.
		mono.android.Runtime.register ("Com.Ncr.Orderman.Sdk.Rfid.IRFIDListenerImplementor, JarBinding", RFIDListenerImplementor.class, __md_methods);
	}

	public RFIDListenerImplementor ()
	{
		super ();
		// Subclasses skip this, so only a direct instance activates its peer, with no constructor
		// arguments.
		if (getClass () == RFIDListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Ncr.Orderman.Sdk.Rfid.IRFIDListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onAdapterLost ()
	{
		n_onAdapterLost ();
	}

	private native void n_onAdapterLost ();


	public void onTagRead (com.norsarel.orderman.sdk.rfid.RFIDAdapter.TagType p0, byte[] p1)
	{
		n_onTagRead (p0, p1);
	}

	private native void n_onTagRead (com.norsarel.orderman.sdk.rfid.RFIDAdapter.TagType p0, byte[] p1);

	private java.util.ArrayList refList;
	/**
	 * The list is created on first use; duplicates are kept, and entries stay until
	 * monodroidClearReferences empties it.
	 */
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
