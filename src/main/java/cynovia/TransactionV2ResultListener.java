/*
 * Implements the transaction result callbacks and IInterface directly rather than extending the
 * binder Stub, so binder identity comes from managed code. Like both result callbacks, asBinder is
 * a native call into the peer. The static table names, for each method, the managed invoker type
 * whose handler the runtime binds, and registration happens in the static block before any
 * instance is built.
 */
package cynovia;

public class TransactionV2ResultListener
	implements
		mono.android.IGCUserPeer,
		cn.nexgo.smartconnect.listener.ITransactionResultListener,
		android.os.IInterface
{
	public static final String __md_methods;
	static {
		// The field after each handler names the managed type that holds it, because these
		// handlers live on interface invokers rather than on this class.
		__md_methods = 
			"n_onTransactionResult:(Lcn/nexgo/smartconnect/model/TransactionResultEntity;)V:GetOnTransactionResult_Lcn_nexgo_smartconnect_model_TransactionResultEntity_Handler:CN.Nexgo.Smartconnect.Listener.ITransactionResultListenerInvoker, GpTomBinding\n" +
			"n_onTransactionV2Result:(Ljava/lang/String;)V:GetOnTransactionV2Result_Ljava_lang_String_Handler:CN.Nexgo.Smartconnect.Listener.ITransactionResultListenerInvoker, GpTomBinding\n" +
			"n_asBinder:()Landroid/os/IBinder;:GetAsBinderHandler:Android.OS.IInterfaceInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("MelzerX3000.GlobalPayment.TransactionV2ResultListener, Melzer.X3000.Droid", TransactionV2ResultListener.class, __md_methods);
	}


	public TransactionV2ResultListener ()
	{
		super ();
		if (getClass () == TransactionV2ResultListener.class)
			mono.android.TypeManager.Activate ("MelzerX3000.GlobalPayment.TransactionV2ResultListener, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onTransactionResult (cn.nexgo.smartconnect.model.TransactionResultEntity entity)
	{
		n_onTransactionResult (entity);
	}

	private native void n_onTransactionResult (cn.nexgo.smartconnect.model.TransactionResultEntity entity);


	public void onTransactionV2Result (java.lang.String result)
	{
		n_onTransactionV2Result (result);
	}

	private native void n_onTransactionV2Result (java.lang.String result);


	/**
	 * Returns whatever IBinder the managed peer supplies, with no Java-side check for null.
	 */
	public android.os.IBinder asBinder ()
	{
		return n_asBinder ();
	}

	private native android.os.IBinder n_asBinder ();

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
