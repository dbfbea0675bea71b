/*
 * Stand-in for the device agent's API service (action com.norsarel.odin.agent.AGENT_API_SERVICE),
 * the binder behind IAgentSDK. It holds config values per package, as the device management
 * hands them to it, and answers installSelfUpdate by reading the file it is handed: an
 * installable package (a zip archive) is taken and null returned, anything else gets an error
 * text.
 */
package com.norsarel.odin.agent;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AgentService
  extends IAgentSDK.Stub
{
  private static final byte[] ZIP_MAGIC = { 'P', 'K', 3, 4 };
  private final Map<String, HashMap<String, String>> configValues = new HashMap<String, HashMap<String, String>>();
  
  public void setValue(String packageName, String key, String value)
  {
    configValues.computeIfAbsent(packageName, name -> new HashMap<String, String>()).put(key, value);
  }
  
  public Map getPackageConfigValues(String packageName)
  {
    return configValues.get(packageName);
  }
  
  public String installSelfUpdate(ParcelFileDescriptor descriptor, boolean flag)
  {
    try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(descriptor))
    {
      if (Arrays.equals(in.readNBytes(ZIP_MAGIC.length), ZIP_MAGIC)) {
        return null;
      }
      return "Not an installable package";
    }
    catch (IOException e)
    {
      return "Cannot read the update: " + e.getMessage();
    }
  }
}
