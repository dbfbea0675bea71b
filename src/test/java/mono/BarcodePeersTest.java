/*
 * J17 for the barcode reader's listener peers: each registers with the runtime when its class
 * loads and activates its managed peer when built, checked as PeersTest checks the others.
 */
package mono;

import static mono.PeersTest.assertPeer;

import brarirel.McBcrScanListener;
import mono.com.quanotra.lib.bcr.MiBcrListenerImplementor;

import org.junit.Test;

public class BarcodePeersTest {

	@Test
	public void barcodeListeners() throws Exception {
		assertPeer(McBcrScanListener::new, "MelzerX3000.Scanner.McBcrScanListener, Melzer.X3000.Droid", "");
		assertPeer(MiBcrListenerImplementor::new, "Com.Quanotra.Lib.Bcr.IMiBcrListenerImplementor, MioBcrSannerLib", "");
	}
}
