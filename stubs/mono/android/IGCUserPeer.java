/*
 * Stand-in for the managed runtime's IGCUserPeer: the interface every Java peer implements so
 * that the runtime can keep and drop the references the managed side holds.
 */
package mono.android;

public interface IGCUserPeer
{
	void monodroidAddReference (java.lang.Object obj);
	void monodroidClearReferences ();
}
