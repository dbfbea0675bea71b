/*
 * Stand-in for the payment app's binder listener ISetupResultListener: its setup result
 * callback and its Stub, which cynovia.SetupListener extends.
 */
package cn.nexgo.smartconnect.listener;

public interface ISetupResultListener
	extends android.os.IInterface
{
	void onSetupResult (int result);

	public static abstract class Stub
		extends ListenerStub
		implements ISetupResultListener
	{
		public Stub ()
		{
			super ("cn.nexgo.smartconnect.listener.ISetupResultListener");
		}
	}
}
