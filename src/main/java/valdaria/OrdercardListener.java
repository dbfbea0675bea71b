/*
 * Receives tag reads and adapter loss from an RFID listener interface and forwards each one to a
 * managed handler through its native counterpart, passing the tag type and raw bytes as given. The
 * registration in the static block must run before the natives are called. The constructor
 * activates the managed peer for exact instances only, and refList holds references the managed
 * side adds until monodroidClearReferences empties it.
 */
package valdaria;

public class OrdercardListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.norsarel.orderman.sdk.rfid.RFIDListener
{
	// Native methods and their managed handlers, registered with the Mono runtime
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onAdapterLost:()V:GetOnAdapterLostHandler:Com.Ncr.Orderman.Sdk.Rfid.IRFIDListenerInvoker, JarBinding\n" +
			"n_onTagRead:(Lcom/norsarel/orderman/sdk/rfid/RFIDAdapter$TagType;[B)V:GetOnTagRead_Lcom_norsarel_orderman_sdk_rfid_RFIDAdapter_TagType_arrayBHandler:Com.Ncr.Orderman.Sdk.Rfid.IRFIDListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("MelzerX3000.Orderman.OrdercardListener, Melzer.X3000.Droid", OrdercardListener.class, __md_methods);
	}


	public OrdercardListener ()
	{
		super ();
		if (this.getClass () == OrdercardListener.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Orderman.OrdercardListener, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onAdapterLost ()
	{
		n_onAdapterLost ();
	}

	private native void n_onAdapterLost ();


	@Override
	public void onTagRead (com.norsarel.orderman.sdk.rfid.RFIDAdapter.TagType p0, byte[] p1)
	{
		// This method applies no check, so a null tag type or a null or empty byte array reaches
		// the managed handler as it came.
		n_onTagRead (p0, p1);
	}

	private native void n_onTagRead (com.norsarel.orderman.sdk.rfid.RFIDAdapter.TagType p0, byte[] p1);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created on first add, so a peer that never receives a reference holds no list at all.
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
