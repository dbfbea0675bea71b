/*
 * Carries keyboard string events from the Java StringListener interface over to a managed peer.
 * The static registration must succeed before any instance exists, because onKbdString depends on
 * the native method bound by it. The reference list keeps extra Java objects alive for the peer.
 */
package mono.com.epson.eposdevice.keyboard;

public class StringListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.eposdevice.keyboard.StringListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onKbdString:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V:GetOnKbdString_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_IHandler:Com.Epson.Eposdevice.Keyboard.IStringListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Eposdevice.Keyboard.IStringListenerImplementor, JarBinding", StringListenerImplementor.class, __md_methods);
	}


	public StringListenerImplementor ()
	{
		super ();
		// The exact-class check skips activation for subclasses, which take on that step
		// themselves.
		if (getClass () == StringListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Eposdevice.Keyboard.IStringListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onKbdString (java.lang.String p0, java.lang.String p1, java.lang.String p2, int p3)
	{
		// The three strings and the int pass in the same order, untouched, to the registered
		// native method.
		n_onKbdString (p0, p1, p2, p3);
	}

	private native void n_onKbdString (java.lang.String p0, java.lang.String p1, java.lang.String p2, int p3);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily, so an instance that never receives a reference allocates
		// nothing.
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
