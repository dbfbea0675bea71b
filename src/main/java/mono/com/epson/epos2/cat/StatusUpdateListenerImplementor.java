/*
 * Passes Cat status-update events from Java to managed code on the Mono runtime. The class
 * registers its one native method when it loads, and onCatStatusUpdate forwards the Cat and the
 * int argument to it unchanged.
 */
package mono.com.epson.epos2.cat;

public class StatusUpdateListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.cat.StatusUpdateListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCatStatusUpdate:(Lcom/epson/epos2/cat/Cat;I)V:GetOnCatStatusUpdate_Lcom_epson_epos2_cat_Cat_IHandler:Com.Epson.Epos2.Cat.IStatusUpdateListenerInvoker, JarBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Epson.Epos2.Cat.IStatusUpdateListenerImplementor, JarBinding", StatusUpdateListenerImplementor.class, __md_methods);
	}


	public StatusUpdateListenerImplementor ()
	{
		if (getClass () == StatusUpdateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Epson.Epos2.Cat.IStatusUpdateListenerImplementor, JarBinding", "", this, new java.lang.Object[] {  });
	}


	public void onCatStatusUpdate (com.epson.epos2.cat.Cat p0, int p1)
	{
		n_onCatStatusUpdate (p0, p1);
	}

	private native void n_onCatStatusUpdate (com.epson.epos2.cat.Cat p0, int p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Drops every held reference at once but keeps the list object for later additions; a peer
	 * that never created a list is left untouched.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
