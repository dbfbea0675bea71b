/*
 * Implements a logger interface by forwarding every message to managed code. Each of the five
 * levels, debug, info, warn, error and fatal, has a one-argument form taking a message object and
 * a two-argument form that adds a Throwable. Each form calls a native method of the same name and
 * arguments. The static block registers all ten natives with the Mono runtime, the constructor
 * binds each exact instance to its managed peer, and refList keeps objects alive for the managed
 * side.
 */
package brinora;

public class MyLogger
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		at.evronix.pos.logger.ILogger
{
	// Native methods and their managed handlers, registered with the Mono runtime
	public static final String __md_methods;
	static {
		// Overloads share a native name, so the JNI signature in each entry is what tells the
		// one-argument and Throwable forms apart; all ten point at the same invoker type.
		__md_methods = 
			"n_debug:(Ljava/lang/Object;)V:GetDebug_Ljava_lang_Object_Handler:AT.Evronix.Pos.Logger.ILoggerInvoker, Evronix\n" +
			"n_debug:(Ljava/lang/Object;Ljava/lang/Throwable;)V:GetDebug_Ljava_lang_Object_Ljava_lang_Throwable_Handler:AT.Evronix.Pos.Logger.ILoggerInvoker, Evronix\n" +
			"n_error:(Ljava/lang/Object;)V:GetError_Ljava_lang_Object_Handler:AT.Evronix.Pos.Logger.ILoggerInvoker, Evronix\n" +
			"n_error:(Ljava/lang/Object;Ljava/lang/Throwable;)V:GetError_Ljava_lang_Object_Ljava_lang_Throwable_Handler:AT.Evronix.Pos.Logger.ILoggerInvoker, Evronix\n" +
			"n_fatal:(Ljava/lang/Object;)V:GetFatal_Ljava_lang_Object_Handler:AT.Evronix.Pos.Logger.ILoggerInvoker, Evronix\n" +
			"n_fatal:(Ljava/lang/Object;Ljava/lang/Throwable;)V:GetFatal_Ljava_lang_Object_Ljava_lang_Throwable_Handler:AT.Evronix.Pos.Logger.ILoggerInvoker, Evronix\n" +
			"n_info:(Ljava/lang/Object;)V:GetInfo_Ljava_lang_Object_Handler:AT.Evronix.Pos.Logger.ILoggerInvoker, Evronix\n" +
			"n_info:(Ljava/lang/Object;Ljava/lang/Throwable;)V:GetInfo_Ljava_lang_Object_Ljava_lang_Throwable_Handler:AT.Evronix.Pos.Logger.ILoggerInvoker, Evronix\n" +
			"n_warn:(Ljava/lang/Object;)V:GetWarn_Ljava_lang_Object_Handler:AT.Evronix.Pos.Logger.ILoggerInvoker, Evronix\n" +
			"n_warn:(Ljava/lang/Object;Ljava/lang/Throwable;)V:GetWarn_Ljava_lang_Object_Ljava_lang_Throwable_Handler:AT.Evronix.Pos.Logger.ILoggerInvoker, Evronix\n" +
			"";
		mono.android.Runtime.register ("MelzerX3000.EvronixTerminal.MyLogger, Melzer.X3000.Droid", MyLogger.class, __md_methods);
	}


	public MyLogger ()
	{
		super ();
		// Runs only when the object is exactly this class, so a subclass is left to activate its
		// own managed type.
		if (this.getClass () == MyLogger.class)
			mono.android.TypeManager.Activate ("MelzerX3000.EvronixTerminal.MyLogger, Melzer.X3000.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void debug (java.lang.Object p0)
	{
		n_debug (p0);
	}

	private native void n_debug (java.lang.Object p0);


	@Override
	public void debug (java.lang.Object p0, java.lang.Throwable p1)
	{
		// Both values are passed on without checks; a null throwable is forwarded as is rather
		// than falling back to the one-argument form.
		n_debug (p0, p1);
	}

	private native void n_debug (java.lang.Object p0, java.lang.Throwable p1);


	@Override
	public void error (java.lang.Object p0)
	{
		n_error (p0);
	}

	private native void n_error (java.lang.Object p0);


	@Override
	public void error (java.lang.Object p0, java.lang.Throwable p1)
	{
		n_error (p0, p1);
	}

	private native void n_error (java.lang.Object p0, java.lang.Throwable p1);


	@Override
	public void fatal (java.lang.Object p0)
	{
		n_fatal (p0);
	}

	private native void n_fatal (java.lang.Object p0);


	@Override
	public void fatal (java.lang.Object p0, java.lang.Throwable p1)
	{
		n_fatal (p0, p1);
	}

	private native void n_fatal (java.lang.Object p0, java.lang.Throwable p1);


	@Override
	public void info (java.lang.Object p0)
	{
		n_info (p0);
	}

	private native void n_info (java.lang.Object p0);


	@Override
	public void info (java.lang.Object p0, java.lang.Throwable p1)
	{
		n_info (p0, p1);
	}

	private native void n_info (java.lang.Object p0, java.lang.Throwable p1);


	@Override
	public void warn (java.lang.Object p0)
	{
		n_warn (p0);
	}

	private native void n_warn (java.lang.Object p0);


	@Override
	public void warn (java.lang.Object p0, java.lang.Throwable p1)
	{
		n_warn (p0, p1);
	}

	private native void n_warn (java.lang.Object p0, java.lang.Throwable p1);

	/**
	 * Created on first add; entries are strong references, so anything added stays reachable from
	 * Java until monodroidClearReferences runs.
	 */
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
		// Clearing keeps the list instance, and a call before any add does nothing because the
		// list is still null.
		if (refList != null)
			refList.clear ();
	}
}
