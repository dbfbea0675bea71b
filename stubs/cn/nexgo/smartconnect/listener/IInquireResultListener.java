/*
 * Stand-in for the payment app's binder listener IInquireResultListener: its inquiry result
 * callback and its Stub, which cynovia.InquireListener extends.
 */
package cn.nexgo.smartconnect.listener;

public interface IInquireResultListener
	extends android.os.IInterface
{
	void onInquireResult (cn.nexgo.smartconnect.model.InquireResultEntity entity);

	public static abstract class Stub
		extends ListenerStub
		implements IInquireResultListener
	{
		public Stub ()
		{
			super ("cn.nexgo.smartconnect.listener.IInquireResultListener");
		}
	}
}
