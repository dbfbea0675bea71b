/*
 * Receives broadcasts and hands each one to managed code. The static block registers n_onReceive
 * with the Mono runtime, and onReceive passes its context and intent straight to that native
 * method. Registration runs when the class loads, so the native binding exists before any instance
 * can receive a broadcast.
 */
package veltevex;

public class PowerReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
	// Registers this Java peer and its native callbacks with the Mono runtime.
	public static final String __md_methods;
	static {
		// Each entry holds the native name, the JNI signature and the managed handler getter, and
		// ends in a newline.
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("XPlat.Device.Power.PowerReceiver, XPlat.Device.Power", PowerReceiver.class, __md_methods);
	}


	/**
	 * The empty type list matches the empty argument array of this no-argument constructor.
	 */
	public PowerReceiver ()
	{
		super ();
		// Subclasses activate their own managed peer.
		if (getClass () == PowerReceiver.class)
			mono.android.TypeManager.Activate ("XPlat.Device.Power.PowerReceiver, XPlat.Device.Power", "", this, new java.lang.Object[] {  });
	}

	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
