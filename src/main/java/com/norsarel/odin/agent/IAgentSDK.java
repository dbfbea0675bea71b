/*
 * Binder IPC contract for two agent calls. A caller gets an IAgentSDK from asInterface: in the
 * same process it returns the Stub itself, otherwise a Proxy that writes the interface token and
 * arguments into a Parcel and sends transaction 1 or 2. Stub.onTransact on the service side reads
 * them back in the same order, calls the implementation and writes the no-exception marker
 * followed by the result. When the remote does not handle a transaction, the Proxy falls back to a
 * process-wide default implementation, if one is registered.
 */
package com.norsarel.odin.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.Map;

public abstract interface IAgentSDK
  extends IInterface
{
  public abstract Map getPackageConfigValues(String packageName)
    throws RemoteException;
  
  public abstract String installSelfUpdate(ParcelFileDescriptor descriptor, boolean flag)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IAgentSDK
  {
    private static final String DESCRIPTOR = "com.norsarel.odin.agent.IAgentSDK";
    /**
     * These codes must match between Proxy.transact and Stub.onTransact, or calls land on the
     * wrong method.
     */
    static final int TRANSACTION_getPackageConfigValues = 1;
    static final int TRANSACTION_installSelfUpdate = 2;
    
    public Stub()
    {
      // Registers this object under the descriptor, so queryLocalInterface in asInterface returns
      // it directly for callers in the same process.
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IAgentSDK asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      // A local object skips parceling entirely; any other binder gets wrapped in a Proxy.
      if ((localInterface != null) && ((localInterface instanceof IAgentSDK))) {
        return (IAgentSDK)localInterface;
      }
      return new Proxy(binder);
    }
    
    public static IAgentSDK getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }
    
    /**
     * Can succeed only once: a null impl returns false without storing anything, and a second
     * non-null registration throws.
     */
    public static boolean setDefaultImpl(IAgentSDK impl)
    {
      if (Proxy.sDefaultImpl == null)
      {
        if (impl != null)
        {
          Proxy.sDefaultImpl = impl;
          return true;
        }
        return false;
      }
      throw new IllegalStateException("setDefaultImpl() called twice");
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Code 1 falls through to the getPackageConfigValues branch at the end, code 2 goes to
      // installSelfUpdate, and unknown codes go to Binder's default handling.
      if (code != TRANSACTION_getPackageConfigValues)
      {
        if (code != TRANSACTION_installSelfUpdate)
        {
          if (code != INTERFACE_TRANSACTION)
          {
            return super.onTransact(code, data, reply, flags);
          }
          reply.writeString(DESCRIPTOR);
          return true;
        }
        // Rejects the parcel unless it starts with the same token that Proxy wrote with
        // writeInterfaceToken.
        data.enforceInterface(DESCRIPTOR);
        ParcelFileDescriptor descriptor;
        // Reads the presence marker written by Proxy: 0 means null was sent, and anything else
        // means a parceled descriptor follows.
        if (data.readInt() != 0) {
          descriptor = ParcelFileDescriptor.CREATOR.createFromParcel(data);
        } else {
          descriptor = null;
        }
        boolean flag;
        // Booleans travel as ints, 1 for true and 0 for false; any non-zero value is read as true.
        if (data.readInt() != 0) {
          flag = true;
        } else {
          flag = false;
        }
        String result = installSelfUpdate(descriptor, flag);
        // The no-exception marker must come before the result, because Proxy calls readException
        // before reading the value.
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      data.enforceInterface(DESCRIPTOR);
      Map configValues = getPackageConfigValues(data.readString());
      reply.writeNoException();
      // Written with writeMap, which Proxy reads back with readHashMap, so callers receive a
      // HashMap.
      reply.writeMap(configValues);
      return true;
    }
    
    private static class Proxy
      implements IAgentSDK
    {
      /**
       * Static and shared by every Proxy, and set only through Stub.setDefaultImpl.
       */
      public static IAgentSDK sDefaultImpl;
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      
      public Map getPackageConfigValues(String packageName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(packageName);
          // Flags 0 make the call synchronous, so reply is filled before transact returns. A false
          // return means the remote did not handle the code.
          boolean handled = this.mRemote.transact(TRANSACTION_getPackageConfigValues, data, reply, 0);
          if ((!handled) && (Stub.getDefaultImpl() != null))
          {
            return Stub.getDefaultImpl().getPackageConfigValues(packageName);
          }
          reply.readException();
          // Passes this class's loader so that the map's values can be unparceled.
          return reply.readHashMap(getClass().getClassLoader());
        }
        finally
        {
          // Both parcels are returned to the pool in finally, including on fallback returns and
          // exceptions.
          reply.recycle();
          data.recycle();
        }
      }
      
      public String installSelfUpdate(ParcelFileDescriptor descriptor, boolean flag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // Writes a 1/0 presence marker before the descriptor so that Stub can rebuild a null
          // argument.
          if (descriptor != null)
          {
            data.writeInt(1);
            descriptor.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          int flagValue = 1;
          if (!flag) {
            flagValue = 0;
          }
          data.writeInt(flagValue);
          boolean handled = this.mRemote.transact(TRANSACTION_installSelfUpdate, data, reply, 0);
          if ((!handled) && (Stub.getDefaultImpl() != null))
          {
            return Stub.getDefaultImpl().installSelfUpdate(descriptor, flag);
          }
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
  
  /**
   * No-op implementation: every method returns null and no binder is attached.
   */
  public static class Default
    implements IAgentSDK
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public Map getPackageConfigValues(String packageName)
      throws RemoteException
    {
      return null;
    }
    
    public String installSelfUpdate(ParcelFileDescriptor descriptor, boolean flag)
      throws RemoteException
    {
      return null;
    }
  }
}
