/*
 * Receives barcode scan results and scanner status changes from the scanner library and passes
 * each one unchanged to a managed handler through a native method. The static block registers
 * those natives with the Mono runtime before any instance exists. The constructor binds each new
 * object to its managed peer, and refList keeps Java objects that the managed side attached
 * reachable until it clears them.
 */
package brarirel;

public class McBcrScanListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.quanotra.lib.bcr.MiBcrListener
{
	// Native methods and their managed handlers, registered with the Mono runtime
	public static final String __md_methods;
	static {
		// Each newline-ended entry reads native name, JNI signature, handler getter, then invoker
		// type and assembly; the trailing empty string only closes the concatenation.
		__md_methods = 
			"n_onScanned:(Lcom/quanotra/lib/bcr/utils/BARCODE$TYPE;Ljava/lang/String;I)V:GetOnScanned_Lcom_quanotra_lib_bcr_utils_BARCODE_TYPE_Ljava_lang_String_IHandler:Com.Quanotra.Lib.Bcr.IMiBcrListenerInvoker, MioBcrSannerLib\n" +
			"n_onStatusChanged:(I)V:GetOnStatusChanged_IHandler:Com.Quanotra.Lib.Bcr.IMiBcrListenerInvoker, MioBcrSannerLib\n" +
			"";
		mono.android.Runtime.register ("MelzerX3000.Scanner.McBcrScanListener, Melzer.X3000.Droid", McBcrScanListener.class, __md_methods);
	}


	public McBcrScanListener ()
	{
		super ();
		// Matches the exact class only, so a subclass skips this activation and binds its own
		// managed type instead.
		if (this.getClass () == McBcrScanListener.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Scanner.McBcrScanListener, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onScanned (com.quanotra.lib.bcr.utils.BARCODE.TYPE p0, java.lang.String p1, int p2)
	{
		n_onScanned (p0, p1, p2);
	}

	private native void n_onScanned (com.quanotra.lib.bcr.utils.BARCODE.TYPE p0, java.lang.String p1, int p2);


	@Override
	public void onStatusChanged (int p0)
	{
		n_onStatusChanged (p0);
	}

	private native void n_onStatusChanged (int p0);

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
