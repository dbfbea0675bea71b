/*
 * Receives inquiry results over binder and hands each one to a managed Mono peer through a native
 * method. The static block must register the native table before any call can arrive. The
 * constructor then creates the peer, and refList keeps Java objects alive on the peer's behalf.
 */
package cynovia;

public class InquireListener
	extends cn.nexgo.smartconnect.listener.IInquireResultListener.Stub
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each newline-terminated entry gives the Java native method name, its JNI signature, and
		// then the managed handler the runtime binds it to.
		__md_methods = 
			"n_onInquireResult:(Lcn/nexgo/smartconnect/model/InquireResultEntity;)V:GetOnInquireResult_Lcn_nexgo_smartconnect_model_InquireResultEntity_Handler\n" +
			"";
		mono.android.Runtime.register ("MelzerX3000.GlobalPayment.InquireListener, Melzer.X3000.Droid", InquireListener.class, __md_methods);
	}


	public InquireListener ()
	{
		super ();
		if (getClass () == InquireListener.class)
			mono.android.TypeManager.Activate ("MelzerX3000.GlobalPayment.InquireListener, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onInquireResult (cn.nexgo.smartconnect.model.InquireResultEntity entity)
	{
		n_onInquireResult (entity);
	}

	private native void n_onInquireResult (cn.nexgo.smartconnect.model.InquireResultEntity entity);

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
