/*
 * Stand-in for the managed runtime's TypeManager. The real one creates the managed peer of a Java
 * object; this one only records each activation (managed type, constructor signature, the Java
 * instance and the constructor arguments).
 */
package mono.android;

public class TypeManager
{
	public static class Activation
	{
		public final String typeName;
		public final String signature;
		public final Object instance;
		public final Object[] parameters;

		Activation (String typeName, String signature, Object instance, Object[] parameters)
		{
			this.typeName = typeName;
			this.signature = signature;
			this.instance = instance;
			this.parameters = parameters;
		}
	}

	public static final java.util.List<Activation> activations =
		java.util.Collections.synchronizedList (new java.util.ArrayList<Activation> ());

	public static void Activate (String typeName, String signature, Object instance, Object[] parameters)
	{
		activations.add (new Activation (typeName, signature, instance, parameters));
	}
}
