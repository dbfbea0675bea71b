/*
 * AgentSDKBinder against the device-agent stand-in, which Robolectric hands over as the
 * binder of the agent's intent (as it is, since Robolectric can't read a file descriptor that
 * went through a Parcel). update.apk beside this test is the file handed over.
 */
package com.norsarel.odin.libagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.norsarel.odin.agent.AgentService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgentSDKBinderTest {
  /**
   * The agent is bound through this action, with the intent limited to the agent's package.
   */
  private static final String ACTION = "com.norsarel.odin.agent.AGENT_API_SERVICE";
  private final Application app = RuntimeEnvironment.getApplication();
  private final AgentService agent = new AgentService();
  /**
   * Callbacks are recorded in order: the AgentSDK handed over, and "lost" after a disconnect.
   */
  private final List<Object> events = new ArrayList<Object>();
  private final AgentSDKBinder.Callbacks callbacks = new AgentSDKBinder.Callbacks() {
    @Override
    public void onAgentAvailable(AgentSDK sdk) {
      events.add(sdk);
    }

    @Override
    public void onAgentLost() {
      events.add("lost");
    }
  };

  private AgentSDK bind() {
    Intent intent = new Intent(ACTION).setPackage("com.norsarel.odin.agent");
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
        new ComponentName("com.norsarel.odin.agent", "com.norsarel.odin.agent.AgentService"), agent);
    // create returns null when the agent can't be bound (see lostAndMissingAgent).
    assertNotNull(AgentSDKBinder.create(app, callbacks));
    // Idling the main looper delivers the connection, so the first event is the AgentSDK.
    shadowOf(Looper.getMainLooper()).idle();
    return (AgentSDK) events.get(0);
  }

  /**
   * The update must throw an exception with exactly this message. fail() throws an AssertionError,
   * which catch (Exception) does not catch, so a missing refusal fails the test.
   */
  private static void assertRefused(AgentSDK sdk, File file, String message) {
    try {
      sdk.updateMyApplication(file, true);
      fail();
    } catch (Exception e) {
      assertEquals(message, e.getMessage());
    }
  }

  @Test
  public void configAndSelfUpdate() throws Exception {
    // Values are set for two packages. Only the host address stored for com.example.mylibrary is
    // expected back.
    agent.setValue("com.example.mylibrary", AppConfig.KEY_HOST_ADDRESS, "localhost");
    agent.setValue("com.example.other", AppConfig.KEY_HOST_ADDRESS, "elsewhere");
    AgentSDK sdk = bind();
    assertEquals("localhost", sdk.getAppConfig().getValue("host_address"));
    // A key with no value gives null.
    assertNull(sdk.getAppConfig().getValue("host_port"));
    // The file handed over is a real package, so the update goes through without an exception.
    sdk.updateMyApplication(new File(getClass().getResource("update.apk").toURI()), false);
  }

  @Test
  public void updateRefusedByTheAgentOrWhenDisabled() throws Exception {
    AgentSDK sdk = bind();
    File notAPackage = File.createTempFile("update", ".txt");
    notAPackage.deleteOnExit();
    Files.write(notAPackage.toPath(), "not a package".getBytes());
    // The agent refuses a file that is not a package.
    assertRefused(sdk, notAPackage, "Not an installable package");
    agent.setValue("com.example.mylibrary", AppConfig.KEY_SELF_UPDATE_DISABLED, "true");
    // Once self-update is disabled, the refusal names that, even for a file that does not exist.
    assertRefused(sdk, new File("missing.apk"), "Self-update of this application is disabled");
  }

  @Test
  public void lostAndMissingAgent() {
    bind();
    // Disconnecting the bound connection makes the binder report onAgentLost.
    shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
    assertEquals("lost", events.get(1));
    // When the action can't be bound, create returns null.
    shadowOf(app).declareActionUnbindable(ACTION);
    assertNull(AgentSDKBinder.create(app, callbacks));
  }
}
