package com.norsarel.odin.libagent;

import com.norsarel.odin.agent.IAgentSDK;

import java.util.Map;

/**
 * Reads string configuration values for one package from the agent service, using the KEY_
 * constants as keys.
 */
public final class AppConfig {
  private final String mPackageName;
  private final IAgentSDK mService;
  public static final String KEY_HOST_ADDRESS = "host_address";
  public static final String KEY_HOST_PORT = "host_port";
  public static final String KEY_SELF_UPDATE_DISABLED = "self_update_disabled";
  public static final String ACTION_CONFIG_CHANGED = "com.norsarel.odin.agent.APP_CONFIG_CHANGED";

  AppConfig(IAgentSDK service, String packageName) {
    this.mService = service;
    this.mPackageName = packageName;
  }

  public String getValue(String key)
      throws Exception {
    // Fetches the whole map over IPC on every call, with no caching, so repeated reads always see
    // current values.
    Map configValues = this.mService.getPackageConfigValues(this.mPackageName);
    // A null map and an absent key both give null. For example, asking for "host_port" when the
    // map has only "host_address" returns null.
    if (configValues == null)
      return null;
    return (String) configValues.get(key);
  }
}
