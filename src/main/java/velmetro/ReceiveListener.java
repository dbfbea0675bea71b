/*
 * Relays print-job results from the printer SDK to managed code. Registration in the static block
 * ties n_onPtrReceive to its managed handler. Each onPtrReceive call forwards the printer, result
 * code, status info and job id unchanged to that native method. refList holds objects the runtime
 * adds so they stay reachable from Java until monodroidClearReferences empties it.
 */
package velmetro;

public class ReceiveListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.epson.epos2.printer.ReceiveListener,
		java.util.EventListener
{
	/**
	 * Each entry is the native method name, its JNI signature, the handler name and the invoker
	 * type, separated by colons and ended by a newline.
	 */
	public static final String __md_methods = 
			"n_onPtrReceive:(Lcom/epson/epos2/printer/Printer;ILcom/epson/epos2/printer/PrinterStatusInfo;Ljava/lang/String;)V:GetOnPtrReceive_Lcom_epson_epos2_printer_Printer_ILcom_epson_epos2_printer_PrinterStatusInfo_Ljava_lang_String_Handler:Com.Epson.Epos2.Printer.IReceiveListenerInvoker, JarBinding\n" +
			"";
	static {
		mono.android.Runtime.register ("MelzerX3000.Views.X3000Views.EPSON.ReceiveListener, Melzer.X3000.Droid", ReceiveListener.class, __md_methods);
	}


	public ReceiveListener ()
	{
		super ();
		// Only a plain ReceiveListener activates the managed peer here; subclasses skip this call.
		if (getClass () == ReceiveListener.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Views.X3000Views.EPSON.ReceiveListener, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onPtrReceive (com.epson.epos2.printer.Printer printer, int code, com.epson.epos2.printer.PrinterStatusInfo statusInfo, java.lang.String jobId)
	{
		n_onPtrReceive (printer, code, statusInfo, jobId);
	}

	private native void n_onPtrReceive (com.epson.epos2.printer.Printer printer, int code, com.epson.epos2.printer.PrinterStatusInfo statusInfo, java.lang.String jobId);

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
