/*
 * Sends the send-data completion callback to managed code. Class loading registers the native
 * method with the Mono runtime. Construction activates the managed peer for exact instances, and
 * onCommBoxSendData forwards its String and three ints to the native method.
 */
package mono.com.epson.eposdevice.commbox;

public class SendDataListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.eposdevice.commbox.SendDataListener
{
	public static final String __md_methods;
	static {
		// The descriptor (Ljava/lang/String;III)V means one String and three ints in, nothing
		// returned.
		__md_methods = 
			"n_onCommBoxSendData:(Ljava/lang/String;III)V:GetOnCommBoxSendData_Ljava_lang_String_IIIHandler:Com.Epson.Eposdevice.Commbox.ISendDataListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Eposdevice.Commbox.ISendDataListenerImplementor, JarBinding", SendDataListenerImplementor.class, __md_methods);
	}


	public SendDataListenerImplementor ()
	{
		super ();
		// The empty string and empty argument array select the parameterless managed constructor
		// signature.
		if (getClass () == SendDataListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Eposdevice.Commbox.ISendDataListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}

	public void onCommBoxSendData (java.lang.String p0, int p1, int p2, int p3)
	{
		n_onCommBoxSendData (p0, p1, p2, p3);
	}

	private native void n_onCommBoxSendData (java.lang.String p0, int p1, int p2, int p3);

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
