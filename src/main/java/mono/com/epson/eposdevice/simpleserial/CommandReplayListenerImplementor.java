/*
 * Carries simple-serial command replies from the Java CommandReplayListener interface over to a
 * managed peer. The static block registers one native method whose signature ends in a byte array.
 * The constructor activates the managed side, and the listener method forwards each reply
 * directly.
 */
package mono.com.epson.eposdevice.simpleserial;

public class CommandReplayListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.eposdevice.simpleserial.CommandReplayListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The signature's byte-array parameter matches the byte[] taken by
		// onSimpleSerialCommandReplay. Both must agree for the native binding to resolve.
		__md_methods = 
			"n_onSimpleSerialCommandReplay:(Ljava/lang/String;Ljava/lang/String;[B)V:GetOnSimpleSerialCommandReplay_Ljava_lang_String_Ljava_lang_String_arrayBHandler:Com.Epson.Eposdevice.Simpleserial.ICommandReplayListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Eposdevice.Simpleserial.ICommandReplayListenerImplementor, JarBinding", CommandReplayListenerImplementor.class, __md_methods);
	}


	public CommandReplayListenerImplementor ()
	{
		super ();
		if (getClass () == CommandReplayListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Eposdevice.Simpleserial.ICommandReplayListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onSimpleSerialCommandReplay (java.lang.String p0, java.lang.String p1, byte[] p2)
	{
		// The byte array reference is handed on as received, with no copy or length check here.
		n_onSimpleSerialCommandReplay (p0, p1, p2);
	}

	private native void n_onSimpleSerialCommandReplay (java.lang.String p0, java.lang.String p1, byte[] p2);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is raw and unsynchronized. Concurrent calls to add or clear are not coordinated
		// by this class.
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
