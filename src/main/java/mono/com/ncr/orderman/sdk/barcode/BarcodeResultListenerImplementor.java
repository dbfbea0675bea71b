/*
 * Passes barcode scan outcomes from Java code to a managed listener, either a failed scan or a
 * result carrying BarcodeResultData. The static block registers both native callbacks with the
 * Mono runtime against the JarBinding assembly. The constructor activates the managed peer for
 * direct instances. onScanFailed and onScanResult each forward straight to their native method.
 * refList keeps added objects reachable until cleared.
 */
package mono.com.ncr.orderman.sdk.barcode;

public class BarcodeResultListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.norsarel.orderman.sdk.barcode.BarcodeResultListener
{
	public static final String __md_methods;
	// Registers the native callbacks with the Mono runtime
	static {
		// There are two entries, one with no arguments and one taking BarcodeResultData. Their
		// invoker type is a top-level interface invoker rather than a nested one.
		__md_methods = 
			"n_onScanFailed:()V:GetOnScanFailedHandler:Com.Ncr.Orderman.Sdk.Barcode.IBarcodeResultListenerInvoker, JarBinding\n" +
			"n_onScanResult:(Lcom/norsarel/orderman/sdk/barcode/BarcodeResultData;)V:GetOnScanResult_Lcom_norsarel_orderman_sdk_barcode_BarcodeResultData_Handler:Com.Ncr.Orderman.Sdk.Barcode.IBarcodeResultListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Ncr.Orderman.Sdk.Barcode.IBarcodeResultListenerImplementor, JarBinding", BarcodeResultListenerImplementor.class, __md_methods);
	}


	public BarcodeResultListenerImplementor ()
	{
		super ();
		// Creates the managed peer unless a subclass does so
		if (getClass () == BarcodeResultListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Ncr.Orderman.Sdk.Barcode.IBarcodeResultListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onScanFailed ()
	{
		n_onScanFailed ();
	}

	private native void n_onScanFailed ();


	/**
	 * The result data is handed on untouched, so validation of its contents is left to the managed
	 * handler.
	 */
	public void onScanResult (com.norsarel.orderman.sdk.barcode.BarcodeResultData data)
	{
		n_onScanResult (data);
	}

	private native void n_onScanResult (com.norsarel.orderman.sdk.barcode.BarcodeResultData data);

	/**
	 * refList is created on the first added reference and reused after monodroidClearReferences
	 * empties it.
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
