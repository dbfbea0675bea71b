/*
 * Binder IPC contract through which the barcode-reader service calls back a client that
 * registered with IRemoteBcrService.addListener: a decoded barcode (type name, data, length) and a
 * status change. Built like IRemoteBcrService: the Stub on the client side, a Proxy in the service
 * when the client lives in another process.
 */
package com.quanotra.cell.device.bcr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IRemoteBcrListener
  extends IInterface
{
  public abstract void onScanned(String type, String data, int length)
    throws RemoteException;
  
  public abstract void onStatusChanged(int status)
    throws RemoteException;
  
  /**
   * Extended by the client to receive callbacks; the constructor registers it under DESCRIPTOR so
   * queryLocalInterface finds it in the same process.
   */
  public static abstract class Stub
    extends Binder
    implements IRemoteBcrListener
  {
    /**
     * Written as the interface token by Proxy and checked by enforceInterface in onTransact, so
     * both sides must use the same string.
     */
    private static final String DESCRIPTOR = "com.quanotra.cell.device.bcr.IRemoteBcrListener";
    /**
     * These codes pair each Proxy method with its branch in onTransact; changing one side alone
     * routes calls to the wrong method.
     */
    static final int TRANSACTION_onScanned = 1;
    static final int TRANSACTION_onStatusChanged = 2;
    
    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IRemoteBcrListener asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      // In the same process the Stub itself is returned and calls skip Parcel marshalling.
      if ((localInterface != null) && ((localInterface instanceof IRemoteBcrListener))) {
        return (IRemoteBcrListener)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code == INTERFACE_TRANSACTION)
      {
        // The INTERFACE_TRANSACTION query is answered with the descriptor, as Binder expects.
        reply.writeString(DESCRIPTOR);
        return true;
      }
      if (code == TRANSACTION_onScanned)
      {
        data.enforceInterface(DESCRIPTOR);
        // Arguments are read in the order Proxy writes them: type, data, then length.
        onScanned(data.readString(), data.readString(), data.readInt());
        reply.writeNoException();
        return true;
      }
      if (code == TRANSACTION_onStatusChanged)
      {
        data.enforceInterface(DESCRIPTOR);
        onStatusChanged(data.readInt());
        reply.writeNoException();
        return true;
      }
      // Unknown codes are left to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }
    
    private static class Proxy
      implements IRemoteBcrListener
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public void onScanned(String type, String data, int length)
        throws RemoteException
      {
        // Parcels taken from the pool here are returned by the finally block in send, which
        // recycles request and reply.
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(DESCRIPTOR);
        request.writeString(type);
        request.writeString(data);
        request.writeInt(length);
        send(TRANSACTION_onScanned, request);
      }
      
      public void onStatusChanged(int status)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(DESCRIPTOR);
        request.writeInt(status);
        send(TRANSACTION_onStatusChanged, request);
      }
      
      private void send(int code, Parcel request)
        throws RemoteException
      {
        Parcel reply = Parcel.obtain();
        try
        {
          // Flags 0 makes the call wait until the client's callback returns; readException
          // rethrows an exception the client wrote instead of the no-exception marker.
          this.mRemote.transact(code, request, reply, 0);
          reply.readException();
        }
        finally
        {
          // Both parcels are recycled even when transact or readException throws, so send owns the
          // request once it is passed in.
          reply.recycle();
          request.recycle();
        }
      }
    }
  }
}
