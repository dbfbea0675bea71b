/*
 * Forwards printer status-change events from the printer SDK into managed code. The static block
 * registers the native n_onPtrStatusChange with mono.android.Runtime. Each onPtrStatusChange call
 * passes the printer and event type straight through to that method. refList is created lazily and
 * keeps runtime-added objects reachable until it is cleared.
 */
package velmetro;

public class StatusChanged
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.printer.StatusChangeListener,
		java.util.EventListener
{
	public static final String __md_methods = 
			"n_onPtrStatusChange:(Lcom/epson/epos2/printer/Printer;I)V:GetOnPtrStatusChange_Lcom_epson_epos2_printer_Printer_IHandler:Com.Epson.Epos2.Printer.IStatusChangeListenerInvoker, JarBinding\n" +
			"";
	static {
		mono.android.Runtime.register ("MelzerX3000.Views.X3000Views.EPSON.StatusChanged, Melzer.X3000.Droid", StatusChanged.class, __md_methods);
	}


	public StatusChanged ()
	{
		super ();
		if (getClass () == StatusChanged.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Views.X3000Views.EPSON.StatusChanged, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onPtrStatusChange (com.epson.epos2.printer.Printer printer, int eventType)
	{
		n_onPtrStatusChange (printer, eventType);
	}

	private native void n_onPtrStatusChange (com.epson.epos2.printer.Printer printer, int eventType);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it allocated, so later adds reuse the same list.
		if (refList != null)
			refList.clear ();
	}
}
