/*
 * Forwards progress reports from a Java listener interface into the Mono runtime, passing both
 * long values unchanged to a native method registered when the class loads. refList keeps Java
 * objects reachable for as long as the runtime needs them.
 */
package mono.org.beyka.tiffbitmapfactory;

public class IProgressListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		org.beyka.tiffbitmapfactory.IProgressListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_reportProgress:(JJ)V:GetReportProgress_JJHandler:Org.Beyka.Tiffbitmapfactory.IProgressListenerInvoker, ClassLibrary1\n" +
			"";
		mono.android.Runtime.register ("Org.Beyka.Tiffbitmapfactory.IProgressListenerImplementor, ClassLibrary1", IProgressListenerImplementor.class, __md_methods);
	}

	public IProgressListenerImplementor ()
	{
		super ();
		// Subclasses skip this, so only a direct instance activates its peer, with no constructor
		// arguments.
		if (getClass () == IProgressListenerImplementor.class)
			mono.android.TypeManager.Activate ("Org.Beyka.Tiffbitmapfactory.IProgressListenerImplementor, ClassLibrary1", "", this, new java.lang.Object[] {  });
	}


	public void reportProgress (long p0, long p1)
	{
		n_reportProgress (p0, p1);
	}

	private native void n_reportProgress (long p0, long p1);

	private java.util.ArrayList refList;
	/**
	 * The list is created on first use and keeps duplicates until it is cleared.
	 */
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
