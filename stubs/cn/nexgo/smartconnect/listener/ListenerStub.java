/*
 * Stand-in part that the Stubs of the payment app's binder listeners share: each Stub is a Binder
 * that registers itself under its interface descriptor (so that a caller in the same process gets
 * the listener itself back from queryLocalInterface) and is its own binder.
 */
package cn.nexgo.smartconnect.listener;

abstract class ListenerStub
	extends android.os.Binder
	implements android.os.IInterface
{
	ListenerStub (String descriptor)
	{
		attachInterface (this, descriptor);
	}

	public android.os.IBinder asBinder ()
	{
		return this;
	}
}
