/*
 * Handles device administration broadcasts in managed code. The static block binds five native
 * methods with the Mono runtime, and each overridden callback passes its context and intent
 * unchanged to the matching one. Enabling, disabling and the three password events all take that
 * same one-line path, so what each event does is decided entirely on the managed side. The
 * reference list lets the managed object keep Java objects reachable between callbacks.
 */
package lorvatro;

public class DeviceAdmin
	extends android.app.admin.DeviceAdminReceiver
	implements
		mono.android.IGCUserPeer
{
	// Registers this Java peer and its native callbacks with the Mono runtime.
	public static final String __md_methods;
	static {
		// The five entries follow the order of the callbacks below. Each pairs a native method
		// name and its JNI signature (Context and Intent in, void out) with the managed getter
		// that supplies its handler.
		__md_methods = 
			"n_onEnabled:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnEnabled_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"n_onDisabled:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnDisabled_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"n_onPasswordChanged:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnPasswordChanged_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"n_onPasswordFailed:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnPasswordFailed_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"n_onPasswordSucceeded:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnPasswordSucceeded_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("MelzerX3000.Classes.DeviceAdmin, Melzer.X3000.Droid", DeviceAdmin.class, __md_methods);
	}


	public DeviceAdmin ()
	{
		super ();
		// Subclasses activate their own managed peer.
		if (getClass () == DeviceAdmin.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Classes.DeviceAdmin, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Forwards the enable event; like the other four callbacks, it runs no Java logic before or
	 * after the native call.
	 */
	@Override
	public void onEnabled (android.content.Context context, android.content.Intent intent)
	{
		n_onEnabled (context, intent);
	}

	private native void n_onEnabled (android.content.Context context, android.content.Intent intent);

	@Override
	public void onDisabled (android.content.Context context, android.content.Intent intent)
	{
		n_onDisabled (context, intent);
	}

	private native void n_onDisabled (android.content.Context context, android.content.Intent intent);

	@Override
	public void onPasswordChanged (android.content.Context context, android.content.Intent intent)
	{
		n_onPasswordChanged (context, intent);
	}

	private native void n_onPasswordChanged (android.content.Context context, android.content.Intent intent);

	/**
	 * Password failure and password success arrive as separate callbacks with separate native
	 * bindings, so managed code can handle them differently.
	 */
	@Override
	public void onPasswordFailed (android.content.Context context, android.content.Intent intent)
	{
		n_onPasswordFailed (context, intent);
	}

	private native void n_onPasswordFailed (android.content.Context context, android.content.Intent intent);

	@Override
	public void onPasswordSucceeded (android.content.Context context, android.content.Intent intent)
	{
		n_onPasswordSucceeded (context, intent);
	}

	private native void n_onPasswordSucceeded (android.content.Context context, android.content.Intent intent);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazy creation keeps the field null for peers that never hold a reference.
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
