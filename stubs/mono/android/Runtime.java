/*
 * Stand-in for the managed runtime's registry of Java peers. The real runtime binds each peer's
 * native methods to managed handlers; this one only records what each peer registered (managed
 * type name, Java class, method table), so the native methods stay unbound.
 */
package mono.android;

public class Runtime
{
	public static class Registration
	{
		public final String managedType;
		public final Class<?> javaClass;
		public final String methods;

		Registration (String managedType, Class<?> javaClass, String methods)
		{
			this.managedType = managedType;
			this.javaClass = javaClass;
			this.methods = methods;
		}
	}

	public static final java.util.List<Registration> registrations =
		java.util.Collections.synchronizedList (new java.util.ArrayList<Registration> ());

	public static void register (String managedType, Class<?> javaClass, String methods)
	{
		registrations.add (new Registration (managedType, javaClass, methods));
	}
}
