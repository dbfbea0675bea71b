/*
 * Stand-in for the payment app's binder listener ITransactionResultListener: its transaction
 * result callbacks and its Stub, which cynovia.TransactionResultListener extends
 * (cynovia.TransactionV2ResultListener implements the interface alone).
 */
package cn.nexgo.smartconnect.listener;

public interface ITransactionResultListener
	extends android.os.IInterface
{
	void onTransactionResult (cn.nexgo.smartconnect.model.TransactionResultEntity entity);
	void onTransactionV2Result (String result);

	public static abstract class Stub
		extends ListenerStub
		implements ITransactionResultListener
	{
		public Stub ()
		{
			super ("cn.nexgo.smartconnect.listener.ITransactionResultListener");
		}
	}
}
