/*
 * Hands communication-history results from Java to managed code. Class loading registers the
 * native method table. Construction activates the managed peer when the class is exact, and
 * onGetCommHistory forwards its four arguments to the native method. The list passed in goes
 * across as the same object reference.
 */
package mono.com.epson.eposdevice.commbox;

public class GetCommHistoryListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.eposdevice.commbox.GetCommHistoryListener
{
	public static final String __md_methods;
	static {
		// In (Ljava/lang/String;ILjava/util/ArrayList;I)V the parameters are String, int,
		// ArrayList and int, with a void return.
		__md_methods = 
			"n_onGetCommHistory:(Ljava/lang/String;ILjava/util/ArrayList;I)V:GetOnGetCommHistory_Ljava_lang_String_ILjava_util_ArrayList_IHandler:Com.Epson.Eposdevice.Commbox.IGetCommHistoryListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Eposdevice.Commbox.IGetCommHistoryListenerImplementor, JarBinding", GetCommHistoryListenerImplementor.class, __md_methods);
	}


	public GetCommHistoryListenerImplementor ()
	{
		super ();
		if (getClass () == GetCommHistoryListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Eposdevice.Commbox.IGetCommHistoryListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}

	public void onGetCommHistory (java.lang.String p0, int p1, java.util.ArrayList p2, int p3)
	{
		n_onGetCommHistory (p0, p1, p2, p3);
	}

	private native void n_onGetCommHistory (java.lang.String p0, int p1, java.util.ArrayList p2, int p3);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it allocated; if no reference was ever added, the
		// list is still null and nothing happens.
		if (refList != null)
			refList.clear ();
	}
}
