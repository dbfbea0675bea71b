/*
 * Binder IPC contract of the barcode-reader service: scanning on and off, the reader's settings
 * (get, set, save), its status and readiness, its settings screen, and the registration of an
 * IRemoteBcrListener for scan results and status changes. In the same process asInterface returns
 * the Stub itself, otherwise a Proxy that writes the interface token and arguments into a Parcel
 * and sends the method's transaction code; Stub.onTransact reads them back in the same order, calls
 * the implementation and writes the no-exception marker followed by the result.
 */
package com.quanotra.cell.device.bcr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IRemoteBcrService
  extends IInterface
{
  public abstract void scan(boolean enable)
    throws RemoteException;
  
  public abstract String get(String command)
    throws RemoteException;
  
  public abstract void set(String settings)
    throws RemoteException;
  
  public abstract void save()
    throws RemoteException;
  
  public abstract boolean isReady()
    throws RemoteException;
  
  public abstract int getStatus()
    throws RemoteException;
  
  public abstract void startSettingsActivity()
    throws RemoteException;
  
  public abstract void addListener(IRemoteBcrListener listener)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IRemoteBcrService
  {
    private static final String DESCRIPTOR = "com.quanotra.cell.device.bcr.IRemoteBcrService";
    /**
     * These codes must match between Proxy and onTransact, or calls land on the wrong method.
     */
    static final int TRANSACTION_scan = 1;
    static final int TRANSACTION_get = 2;
    static final int TRANSACTION_set = 3;
    static final int TRANSACTION_save = 4;
    static final int TRANSACTION_isReady = 5;
    static final int TRANSACTION_getStatus = 6;
    static final int TRANSACTION_startSettingsActivity = 7;
    static final int TRANSACTION_addListener = 8;
    
    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IRemoteBcrService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IRemoteBcrService))) {
        return (IRemoteBcrService)localInterface;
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
        reply.writeString(DESCRIPTOR);
        return true;
      }
      if ((code < TRANSACTION_scan) || (code > TRANSACTION_addListener)) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      // Arguments are read before the call; the reply gets the marker first, because Proxy calls
      // readException before reading the value.
      switch (code)
      {
      case TRANSACTION_scan:
        scan(data.readInt() != 0);
        reply.writeNoException();
        break;
      case TRANSACTION_get:
        String value = get(data.readString());
        reply.writeNoException();
        reply.writeString(value);
        break;
      case TRANSACTION_set:
        set(data.readString());
        reply.writeNoException();
        break;
      case TRANSACTION_save:
        save();
        reply.writeNoException();
        break;
      case TRANSACTION_isReady:
        boolean ready = isReady();
        reply.writeNoException();
        reply.writeInt(ready ? 1 : 0);
        break;
      case TRANSACTION_getStatus:
        int status = getStatus();
        reply.writeNoException();
        reply.writeInt(status);
        break;
      case TRANSACTION_startSettingsActivity:
        startSettingsActivity();
        reply.writeNoException();
        break;
      default:
        addListener(IRemoteBcrListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
      }
      return true;
    }
    
    private static class Proxy
      implements IRemoteBcrService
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
      
      private Parcel obtain()
      {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
      }
      
      /**
       * Sends the call synchronously (flags 0) and returns the reply positioned after the
       * no-exception marker; the caller recycles it.
       */
      private Parcel call(int code, Parcel data)
        throws RemoteException
      {
        Parcel reply = Parcel.obtain();
        try
        {
          this.mRemote.transact(code, data, reply, 0);
          reply.readException();
          return reply;
        }
        finally
        {
          data.recycle();
        }
      }
      
      public void scan(boolean enable)
        throws RemoteException
      {
        Parcel data = obtain();
        data.writeInt(enable ? 1 : 0);
        call(TRANSACTION_scan, data).recycle();
      }
      
      public String get(String command)
        throws RemoteException
      {
        Parcel data = obtain();
        data.writeString(command);
        Parcel reply = call(TRANSACTION_get, data);
        String value = reply.readString();
        reply.recycle();
        return value;
      }
      
      public void set(String settings)
        throws RemoteException
      {
        Parcel data = obtain();
        data.writeString(settings);
        call(TRANSACTION_set, data).recycle();
      }
      
      public void save()
        throws RemoteException
      {
        call(TRANSACTION_save, obtain()).recycle();
      }
      
      public boolean isReady()
        throws RemoteException
      {
        Parcel reply = call(TRANSACTION_isReady, obtain());
        boolean ready = reply.readInt() != 0;
        reply.recycle();
        return ready;
      }
      
      public int getStatus()
        throws RemoteException
      {
        Parcel reply = call(TRANSACTION_getStatus, obtain());
        int status = reply.readInt();
        reply.recycle();
        return status;
      }
      
      public void startSettingsActivity()
        throws RemoteException
      {
        call(TRANSACTION_startSettingsActivity, obtain()).recycle();
      }
      
      public void addListener(IRemoteBcrListener listener)
        throws RemoteException
      {
        Parcel data = obtain();
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        call(TRANSACTION_addListener, data).recycle();
      }
    }
  }
}
