/*
 * J17 for the barcode peers: loading each registers its two native callbacks with the managed
 * runtime, and constructing it activates its managed peer.
 */
package brarirel;

import static org.junit.Assert.assertTrue;

import mono.android.Runtime;
import mono.android.TypeManager;
import mono.com.quanotra.lib.bcr.MiBcrListenerImplementor;

import org.junit.Test;

public class BcrPeersTest {

	@Test
	public void constructingRegistersAndActivates() {
		assertPeer(new McBcrScanListener(), "MelzerX3000.Scanner.McBcrScanListener, Melzer.X3000.Droid");
		assertPeer(new MiBcrListenerImplementor(), "Com.Quanotra.Lib.Bcr.IMiBcrListenerImplementor, MioBcrSannerLib");
	}

	private static void assertPeer(Object peer, String managedType) {
		boolean registered = false;
		for (Runtime.Registration registration : Runtime.registrations)
			registered |= registration.javaClass == peer.getClass() && registration.managedType.equals(managedType)
					&& registration.methods.contains("n_onScanned:") && registration.methods.contains("n_onStatusChanged:");
		assertTrue(managedType, registered);
		boolean activated = false;
		for (TypeManager.Activation activation : TypeManager.activations)
			activated |= activation.instance == peer && activation.typeName.equals(managedType);
		assertTrue(managedType, activated);
	}
}
