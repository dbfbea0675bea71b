/*
 * Stand-in for the payment app's binder listener ITransactionRegisterListener: its registration
 * result callbacks and its Stub, which cynovia.TransactionRegisterListener extends.
 */
package cn.nexgo.smartconnect.listener;

public interface ITransactionRegisterListener
	extends android.os.IInterface
{
	void onRegisterResult (cn.nexgo.smartconnect.model.RegisterResultEntity entity);
	void onRegisterV2Result (String result);

	public static abstract class Stub
		extends ListenerStub
		implements ITransactionRegisterListener
	{
		public Stub ()
		{
			super ("cn.nexgo.smartconnect.listener.ITransactionRegisterListener");
		}
	}
}
