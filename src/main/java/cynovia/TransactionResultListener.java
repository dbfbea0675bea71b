/*
 * Relays transaction results from the binder Stub to a managed peer, either as a
 * TransactionResultEntity or as a string. The static block registers both native methods with the
 * Mono runtime. The constructor then activates the peer, and the refList methods let the runtime
 * pin and release Java objects the peer references.
 */
package cynovia;

public class TransactionResultListener
	extends cn.nexgo.smartconnect.listener.ITransactionResultListener.Stub
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onTransactionResult:(Lcn/nexgo/smartconnect/model/TransactionResultEntity;)V:GetOnTransactionResult_Lcn_nexgo_smartconnect_model_TransactionResultEntity_Handler\n" +
			"n_onTransactionV2Result:(Ljava/lang/String;)V:GetOnTransactionV2Result_Ljava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("MelzerX3000.GlobalPayment.TransactionResultListener, Melzer.X3000.Droid", TransactionResultListener.class, __md_methods);
	}


	public TransactionResultListener ()
	{
		super ();
		// The exact-class test keeps activation from running here when a Java subclass extends
		// this listener; the subclass activates its own type.
		if (getClass () == TransactionResultListener.class)
			mono.android.TypeManager.Activate ("MelzerX3000.GlobalPayment.TransactionResultListener, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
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

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept, so each add is one more reference held until the next clear.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
