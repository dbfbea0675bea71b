/*
 * Java-side peer of a managed type with no callbacks, so the method list it registers is empty.
 * Either constructor binds the new object to its managed peer, and the int constructor passes its
 * argument on to the managed constructor of matching signature. refList pins Java objects for the
 * managed side.
 */
package valdaria;

public class Ordercard
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
	// Native methods and their managed handlers, registered with the Mono runtime
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("MelzerX3000.Orderman.Ordercard, Melzer.X3000.Droid", Ordercard.class, __md_methods);
	}


	public Ordercard ()
	{
		super ();
		if (this.getClass () == Ordercard.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Orderman.Ordercard, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	public Ordercard (int p0)
	{
		super ();
		// The signature string names the managed parameter type so the int reaches the matching
		// managed constructor; a subclass skips this step.
		if (this.getClass () == Ordercard.class)
			mono.android.TypeManager.Activate ("MelzerX3000.Orderman.Ordercard, Melzer.X3000.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { p0 });
	}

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
