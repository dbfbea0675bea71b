/*
 * Carries scanner data events from the Java DataListener interface over to a managed peer.
 * Registration in the static block binds n_onScanData. The constructor activates the managed
 * counterpart. Each onScanData call forwards its three strings directly.
 */
package mono.com.epson.eposdevice.scanner;

public class DataListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.eposdevice.scanner.DataListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onScanData:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:GetOnScanData_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler:Com.Epson.Eposdevice.Scanner.IDataListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Eposdevice.Scanner.IDataListenerImplementor, JarBinding", DataListenerImplementor.class, __md_methods);
	}


	public DataListenerImplementor ()
	{
		super ();
		// Activation happens only when the runtime class is exactly this one. Subclasses skip it
		// here.
		if (getClass () == DataListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Eposdevice.Scanner.IDataListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onScanData (java.lang.String p0, java.lang.String p1, java.lang.String p2)
	{
		n_onScanData (p0, p1, p2);
	}

	private native void n_onScanData (java.lang.String p0, java.lang.String p1, java.lang.String p2);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// The null check covers an instance on which monodroidAddReference was never called.
		if (refList != null)
			refList.clear ();
	}
}
