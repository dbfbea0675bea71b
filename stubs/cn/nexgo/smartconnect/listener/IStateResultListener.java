/*
 * Stand-in for the payment app's binder listener IStateResultListener: its state result
 * callback and its Stub, which cynovia.StateListener extends.
 */
package cn.nexgo.smartconnect.listener;

public interface IStateResultListener
	extends android.os.IInterface
{
	void onStateResult (String state);

	public static abstract class Stub
		extends ListenerStub
		implements IStateResultListener
	{
		public Stub ()
		{
			super ("cn.nexgo.smartconnect.listener.IStateResultListener");
		}
	}
}
