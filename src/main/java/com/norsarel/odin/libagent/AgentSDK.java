/*
 * Client-side handle on the agent service, built by AgentSDKBinder once the binding succeeds. It
 * reads this application's configuration through AppConfig and hands an update file to the
 * service.
 */
package com.norsarel.odin.libagent;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.norsarel.odin.agent.IAgentSDK;

import java.io.File;

public final class AgentSDK {
  private final Context mContext;
  private final IAgentSDK mService;

  AgentSDK(Context context, IAgentSDK service) {
    this.mService = service;
    this.mContext = context;
  }

  /**
   * Keyed by the caller's own package name, so the service is only asked for this application's
   * configuration.
   */
  public AppConfig getAppConfig() {
    String packageName = this.mContext.getPackageName();
    return new AppConfig(this.mService, packageName);
  }

  public void updateMyApplication(File file, boolean flag)
      throws Exception {
    // Makes a remote config fetch on every call. Only the exact string "true" blocks the update; a
    // missing key, a null map or any other value lets it proceed.
    if ("true".equals(getAppConfig().getValue(AppConfig.KEY_SELF_UPDATE_DISABLED)))
      throw new Exception("Self-update of this application is disabled");
    ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    String error;
    try {
      // The service reports failure as a non-null message and success as null.
      error = this.mService.installSelfUpdate(descriptor, flag);
    } finally {
      descriptor.close();
    }
    if (error != null)
      throw new Exception(error);
  }
}
