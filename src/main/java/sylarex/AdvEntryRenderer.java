/*
 * Supplies the Java side of an entry renderer whose logic lives in managed code. Loading the class
 * registers it with the Mono runtime. Each constructor builds the parent view from its arguments
 * and then asks the runtime to create the matching managed object. The two reference methods keep
 * Java objects reachable for that managed object. The method table is empty, so no Java method
 * here calls into managed code.
 */
package sylarex;

public class AdvEntryRenderer
	extends crc643f46942d9dd1fff9.EntryRenderer
	implements
		mono.android.IGCUserPeer
{
@Override public void monodroidAddReference (java.lang.Object obj)
{
	// refList stays null until the first reference is added, so a peer that never gets one
	// allocates no list.
	if (refList == null)
		refList = new java.util.ArrayList ();
	refList.add (obj);
}

@Override public void monodroidClearReferences ()
{
	if (refList != null)
		refList.clear ();
}


	// Registers this Java peer with the Mono runtime under its managed type name.
	public static final String __md_methods;static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("MelzerX3000.Droid.Renderer.AdvEntryRenderer, Melzer.X3000.Droid", AdvEntryRenderer.class, __md_methods);
	}


	/**
	 * Activate's second argument lists the managed parameter types, separated by colons, in the
	 * same order as the array that follows: context, set, then defStyle.
	 */
	public AdvEntryRenderer (android.content.Context context, android.util.AttributeSet set, int defStyle)
	{
		super (context, set, defStyle);
		// Subclasses activate their own managed peer.
		if (getClass () == AdvEntryRenderer.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Droid.Renderer.AdvEntryRenderer, Melzer.X3000.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, set, defStyle });
	}


	public AdvEntryRenderer (android.content.Context context, android.util.AttributeSet set)
	{
		super (context, set);
		if (getClass () == AdvEntryRenderer.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Droid.Renderer.AdvEntryRenderer, Melzer.X3000.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, set });
	}


	public AdvEntryRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == AdvEntryRenderer.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Droid.Renderer.AdvEntryRenderer, Melzer.X3000.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	private java.util.ArrayList refList;
}
