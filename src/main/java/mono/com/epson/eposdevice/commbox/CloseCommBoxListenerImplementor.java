/*
 * Relays the close-CommBox callback to managed code. Loading the class registers its native method
 * with the Mono runtime. The constructor then activates the managed peer, and every call to
 * onCloseCommBox reaches n_onCloseCommBox unchanged.
 */
package mono.com.epson.eposdevice.commbox;

public class CloseCommBoxListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.eposdevice.commbox.CloseCommBoxListener
{
	public static final String __md_methods;
	static {
		// The signature (Ljava/lang/String;II)V describes a String followed by two ints, returning
		// void; the handler name encodes the same parameter list.
		__md_methods = 
			"n_onCloseCommBox:(Ljava/lang/String;II)V:GetOnCloseCommBox_Ljava_lang_String_IIHandler:Com.Epson.Eposdevice.Commbox.ICloseCommBoxListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Eposdevice.Commbox.ICloseCommBoxListenerImplementor, JarBinding", CloseCommBoxListenerImplementor.class, __md_methods);
	}


	public CloseCommBoxListenerImplementor ()
	{
		super ();
		if (getClass () == CloseCommBoxListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Eposdevice.Commbox.ICloseCommBoxListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}

	public void onCloseCommBox (java.lang.String p0, int p1, int p2)
	{
		n_onCloseCommBox (p0, p1, p2);
	}

	private native void n_onCloseCommBox (java.lang.String p0, int p1, int p2);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created lazily; the list grows with every call, duplicates included, until it is
		// cleared.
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
