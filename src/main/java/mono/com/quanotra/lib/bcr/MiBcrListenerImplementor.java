/*
 * Carries barcode reader callbacks from the Java MiBcrListener interface over to a managed peer.
 * Unlike the single-method listeners, it registers two native methods: one for scan results and
 * one for status changes. Both are listed in one table and registered together when the class
 * loads.
 */
package mono.com.quanotra.lib.bcr;

public class MiBcrListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.quanotra.lib.bcr.MiBcrListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The two newline-separated entries map n_onScanned and n_onStatusChanged to their
		// handlers. Both use the same invoker type and library name as the registration below.
		__md_methods = 
			"n_onScanned:(Lcom/quanotra/lib/bcr/utils/BARCODE$TYPE;Ljava/lang/String;I)V:GetOnScanned_Lcom_quanotra_lib_bcr_utils_BARCODE_TYPE_Ljava_lang_String_IHandler:Com.Quanotra.Lib.Bcr.IMiBcrListenerInvoker, MioBcrSannerLib\n" +
			"n_onStatusChanged:(I)V:GetOnStatusChanged_IHandler:Com.Quanotra.Lib.Bcr.IMiBcrListenerInvoker, MioBcrSannerLib\n" +
			"";
		mono.android.Runtime.register ("Com.Quanotra.Lib.Bcr.IMiBcrListenerImplementor, MioBcrSannerLib", MiBcrListenerImplementor.class, __md_methods);
	}


	public MiBcrListenerImplementor ()
	{
		super ();
		// Only an exact instance of this class triggers activation. A subclass handles its own.
		if (getClass () == MiBcrListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Quanotra.Lib.Bcr.IMiBcrListenerImplementor, MioBcrSannerLib", "", this, new java.lang.Object[] {  });
	}


	public void onScanned (com.quanotra.lib.bcr.utils.BARCODE.TYPE p0, java.lang.String p1, int p2)
	{
		// The barcode type, data string and int are forwarded in the same order to the native
		// side.
		n_onScanned (p0, p1, p2);
	}

	private native void n_onScanned (com.quanotra.lib.bcr.utils.BARCODE.TYPE p0, java.lang.String p1, int p2);


	public void onStatusChanged (int p0)
	{
		// Status changes carry only an int, which is passed on without interpretation.
		n_onStatusChanged (p0);
	}

	private native void n_onStatusChanged (int p0);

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
