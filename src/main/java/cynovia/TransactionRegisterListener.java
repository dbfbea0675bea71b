/*
 * Carries two kinds of registration result from the binder Stub to one managed peer: an entity
 * object and a string form. Each callback goes through its own native method. Both are listed in
 * the static table, which is registered with the Mono runtime before any instance is built.
 */
package cynovia;

public class TransactionRegisterListener
	extends cn.nexgo.smartconnect.listener.ITransactionRegisterListener.Stub
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Two entries, one per native method, so adding a callback means adding its entry here
		// too.
		__md_methods = 
			"n_onRegisterResult:(Lcn/nexgo/smartconnect/model/RegisterResultEntity;)V:GetOnRegisterResult_Lcn_nexgo_smartconnect_model_RegisterResultEntity_Handler\n" +
			"n_onRegisterV2Result:(Ljava/lang/String;)V:GetOnRegisterV2Result_Ljava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("MelzerX3000.GlobalPayment.TransactionRegisterListener, Melzer.X3000.Droid", TransactionRegisterListener.class, __md_methods);
	}


	public TransactionRegisterListener ()
	{
		super ();
		if (getClass () == TransactionRegisterListener.class)
			mono.android.TypeManager.Activate ("MelzerX3000.GlobalPayment.TransactionRegisterListener, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onRegisterResult (cn.nexgo.smartconnect.model.RegisterResultEntity entity)
	{
		n_onRegisterResult (entity);
	}

	private native void n_onRegisterResult (cn.nexgo.smartconnect.model.RegisterResultEntity entity);


	/**
	 * Same path as onRegisterResult, but the payload is a plain string passed straight through.
	 */
	public void onRegisterV2Result (java.lang.String result)
	{
		n_onRegisterV2Result (result);
	}

	private native void n_onRegisterV2Result (java.lang.String result);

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
