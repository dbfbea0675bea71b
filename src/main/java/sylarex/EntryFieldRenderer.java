/*
 * Supplies the Java peer for another managed entry renderer, with the same shape as
 * AdvEntryRenderer but registered under a different managed type. Registration happens once, when
 * the class loads, so it is done before any constructor runs. Each constructor passes its
 * arguments to the parent renderer before the managed object is activated, which means the Java
 * view exists first.
 */
package sylarex;

public class EntryFieldRenderer
	extends crc643f46942d9dd1fff9.EntryRenderer
	implements
		mono.android.IGCUserPeer
{
@Override public void monodroidAddReference (java.lang.Object obj)
{
	if (refList == null)
		refList = new java.util.ArrayList ();
	refList.add (obj);
}

@Override public void monodroidClearReferences ()
{
	// Clearing empties the list but keeps the list object, so a later add reuses it instead of
	// allocating a new one.
	if (refList != null)
		refList.clear ();
}


	// Registers this Java peer with the Mono runtime under its managed type name.
	public static final String __md_methods;static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("MelzerX3000.Droid.Renderer.EntryFieldRenderer, Melzer.X3000.Droid", EntryFieldRenderer.class, __md_methods);
	}


	public EntryFieldRenderer (android.content.Context context, android.util.AttributeSet set, int defStyle)
	{
		super (context, set, defStyle);
		// Subclasses activate their own managed peer.
		if (getClass () == EntryFieldRenderer.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Droid.Renderer.EntryFieldRenderer, Melzer.X3000.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, set, defStyle });
	}


	/**
	 * The two-entry type list matches the two-element array; if a parameter is added, both must
	 * change together.
	 */
	public EntryFieldRenderer (android.content.Context context, android.util.AttributeSet set)
	{
		super (context, set);
		if (getClass () == EntryFieldRenderer.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Droid.Renderer.EntryFieldRenderer, Melzer.X3000.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, set });
	}


	public EntryFieldRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == EntryFieldRenderer.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Droid.Renderer.EntryFieldRenderer, Melzer.X3000.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	private java.util.ArrayList refList;
}
