/*
 * Binds to the agent's API service as soon as it is created and reports the result through
 * Callbacks. Each connect wraps the binder in a new AgentSDK passed to onAgentAvailable, and a
 * lost connection calls onAgentLost. close() releases the binding.
 */
package com.norsarel.odin.libagent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norsarel.odin.agent.IAgentSDK;

import java.io.Closeable;

public final class AgentSDKBinder implements Closeable {
  private final Context mContext;
  private final Callbacks mCallbacks;

  /**
   * A reconnect after onAgentLost delivers a fresh AgentSDK, so callers should drop any AgentSDK
   * they kept from before.
   */
  private final ServiceConnection mServiceConnection =
          new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
              IAgentSDK iService = IAgentSDK.Stub.asInterface(service);
              AgentSDK agentSDK = new AgentSDK(mContext, iService);
              mCallbacks.onAgentAvailable(agentSDK);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
              mCallbacks.onAgentLost();
            }
          };


  /**
   * Binding starts here, so both callbacks can fire any time after construction.
   */
  private AgentSDKBinder(Context context, Callbacks handler) {
    mContext = context;
    mCallbacks = handler;
    Intent intent = new Intent("com.norsarel.odin.agent.AGENT_API_SERVICE");
    intent.setPackage("com.norsarel.odin.agent");
    // bindService returns false when no matching service can be bound; this becomes a
    // SecurityException that create() catches.
    if (!mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
      throw new SecurityException("Agent not installed or not accessible");
    }
  }

    /**
     * Returns null instead of throwing when binding fails. Only a successful result needs close().
     */
    public static AgentSDKBinder create(Context context, Callbacks handler) {
        try {
            return new AgentSDKBinder(context, handler);
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public void close() {
        mContext.unbindService(mServiceConnection);
    }

    public interface Callbacks {
        void onAgentAvailable(AgentSDK agent);

        void onAgentLost();
    }
}
