package mono.at.tecs.smartpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import mono.android.Runtime;
import mono.android.TypeManager;
import mono.at.tecs.smartpos.connector.ConnectionListenerImplementor;
import mono.at.tecs.smartpos.connector.ResponseListenerImplementor;

import org.junit.Test;

public class SmartPOSPeersTest {

	private static void assertRegisteredAndActivated(Object peer, String managedType, String method) {
		boolean registered = false;
		synchronized (Runtime.registrations) {
			for (Runtime.Registration r : Runtime.registrations) {
				registered |= r.javaClass == peer.getClass() && r.managedType.equals(managedType) && r.methods.contains(method);
			}
		}
		assertTrue(managedType, registered);
		boolean activated = false;
		synchronized (TypeManager.activations) {
			for (TypeManager.Activation a : TypeManager.activations) {
				activated |= a.instance == peer && a.typeName.equals(managedType) && a.signature.isEmpty() && a.parameters.length == 0;
			}
		}
		assertTrue(managedType, activated);
	}

	@Test
	public void constructingThePeersRegistersAndActivatesThem() {
		assertRegisteredAndActivated(new SmartPOSController_OpenListenerImplementor(),
				"AT.Tecs.Smartpos.SmartPOSController+IOpenListenerImplementor, Evronix",
				"n_onDetected:(Lat/elteren/smartpos/CardControl;I[B)V");
		assertRegisteredAndActivated(new ConnectionListenerImplementor(),
				"AT.Tecs.Smartpos.Connector.IConnectionListenerImplementor, Evronix", "n_onSocketFail:(Ljava/io/IOException;)V");
		assertRegisteredAndActivated(new ResponseListenerImplementor(),
				"AT.Tecs.Smartpos.Connector.IResponseListenerImplementor, Evronix",
				"n_onResponseReceived:(Lat/elteren/smartpos/data/Response;)V");
		int before = TypeManager.activations.size();
		new ResponseListenerImplementor() { };
		assertEquals(before, TypeManager.activations.size());
	}
}
