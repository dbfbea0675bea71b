/*
 * Carries directory synchronization progress from Java into managed code. The three notifications
 * are completion, failure with an exception, and a float progress value. Class loading registers
 * the three native callbacks in one table. The constructor activates a managed peer only when this
 * exact class is instantiated. Each callback forwards its argument unchanged to the matching
 * native method. refList holds references for the managed side until cleared.
 */
package mono.com.ncr.orderman.communicationservices;

public class DirectorySyncClient_ProgressListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.norsarel.orderman.communicationservices.DirectorySyncClient.ProgressListener
{
	public static final String __md_methods;
	// Registers the native callbacks with the Mono runtime
	static {
		// The onProgress entry uses JNI signature (F)V, so the native method receives a primitive
		// float. The other two entries take no argument or an Exception.
		__md_methods = 
			"n_onCompleted:()V:GetOnCompletedHandler:Com.Ncr.Orderman.Communicationservices.DirectorySyncClient/IProgressListenerInvoker, NcrComBinding\n" +
			"n_onFailed:(Ljava/lang/Exception;)V:GetOnFailed_Ljava_lang_Exception_Handler:Com.Ncr.Orderman.Communicationservices.DirectorySyncClient/IProgressListenerInvoker, NcrComBinding\n" +
			"n_onProgress:(F)V:GetOnProgress_FHandler:Com.Ncr.Orderman.Communicationservices.DirectorySyncClient/IProgressListenerInvoker, NcrComBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Ncr.Orderman.Communicationservices.DirectorySyncClient+IProgressListenerImplementor, NcrComBinding", DirectorySyncClient_ProgressListenerImplementor.class, __md_methods);
	}


	public DirectorySyncClient_ProgressListenerImplementor ()
	{
		super ();
		// Creates the managed peer unless a subclass does so
		if (getClass () == DirectorySyncClient_ProgressListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Ncr.Orderman.Communicationservices.DirectorySyncClient+IProgressListenerImplementor, NcrComBinding", "", this, new java.lang.Object[] {  });
	}


	public void onCompleted ()
	{
		n_onCompleted ();
	}

	private native void n_onCompleted ();


	public void onFailed (java.lang.Exception exception)
	{
		n_onFailed (exception);
	}

	private native void n_onFailed (java.lang.Exception exception);


	/**
	 * The float is forwarded unscaled and unclamped, so whatever range the caller uses reaches the
	 * managed handler intact.
	 */
	public void onProgress (float progress)
	{
		n_onProgress (progress);
	}

	private native void n_onProgress (float progress);

	/**
	 * refList is allocated on the first monodroidAddReference call; monodroidClearReferences
	 * empties it but never discards it.
	 */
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
