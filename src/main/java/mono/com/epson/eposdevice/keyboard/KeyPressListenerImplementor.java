/*
 * Carries keyboard key-press events from the Java KeyPressListener interface over to a managed
 * peer. Loading the class registers its native method table. Constructing an instance activates
 * the managed side. Each onKbdKeyPress call then goes straight to the native method.
 */
package mono.com.epson.eposdevice.keyboard;

public class KeyPressListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.eposdevice.keyboard.KeyPressListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry ends with a newline and pairs a native method name and JNI signature with a
		// handler getter and an invoker type. The trailing empty string adds nothing.
		__md_methods = 
			"n_onKbdKeyPress:(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)V:GetOnKbdKeyPress_Ljava_lang_String_Ljava_lang_String_ILjava_lang_String_Handler:Com.Epson.Eposdevice.Keyboard.IKeyPressListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Eposdevice.Keyboard.IKeyPressListenerImplementor, JarBinding", KeyPressListenerImplementor.class, __md_methods);
	}


	public KeyPressListenerImplementor ()
	{
		super ();
		if (getClass () == KeyPressListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Eposdevice.Keyboard.IKeyPressListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onKbdKeyPress (java.lang.String p0, java.lang.String p1, int p2, java.lang.String p3)
	{
		n_onKbdKeyPress (p0, p1, p2, p3);
	}

	private native void n_onKbdKeyPress (java.lang.String p0, java.lang.String p1, int p2, java.lang.String p3);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing drops the held references but keeps the list. If nothing was ever added, the field
	 * is still null and the call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
