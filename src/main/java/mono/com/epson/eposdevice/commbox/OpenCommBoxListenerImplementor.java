/*
 * Routes the open-CommBox callback into managed code. The static block registers the native method
 * with the Mono runtime at class load. The constructor activates the managed peer, and
 * onOpenCommBox passes its String, CommBox and two ints to the native method in the same order.
 */
package mono.com.epson.eposdevice.commbox;

public class OpenCommBoxListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.eposdevice.commbox.OpenCommBoxListener
{
	public static final String __md_methods;
	static {
		// The descriptor (Ljava/lang/String;Lcom/epson/eposdevice/commbox/CommBox;II)V takes a
		// String, a CommBox and two ints and returns void.
		__md_methods = 
			"n_onOpenCommBox:(Ljava/lang/String;Lcom/epson/eposdevice/commbox/CommBox;II)V:GetOnOpenCommBox_Ljava_lang_String_Lcom_epson_eposdevice_commbox_CommBox_IIHandler:Com.Epson.Eposdevice.Commbox.IOpenCommBoxListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Eposdevice.Commbox.IOpenCommBoxListenerImplementor, JarBinding", OpenCommBoxListenerImplementor.class, __md_methods);
	}


	public OpenCommBoxListenerImplementor ()
	{
		super ();
		// Subclass instances are not activated here; the exact-class check limits the call to
		// direct instances.
		if (getClass () == OpenCommBoxListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Eposdevice.Commbox.IOpenCommBoxListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}

	public void onOpenCommBox (java.lang.String p0, com.epson.eposdevice.commbox.CommBox p1, int p2, int p3)
	{
		n_onOpenCommBox (p0, p1, p2, p3);
	}

	private native void n_onOpenCommBox (java.lang.String p0, com.epson.eposdevice.commbox.CommBox p1, int p2, int p3);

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
