/*
 * The managed-runtime peer of IntermediateStatusInformationListener (J17): loading registers it
 * with the runtime, constructing activates its managed peer, and the callback goes to the native
 * method.
 */
package mono.at.evronix.pos.ecr.zvt;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;

public class IntermediateStatusInformationListenerImplementorTest {

    private static final String MANAGED_TYPE = "AT.Evronix.Pos.Ecr.Zvt.IIntermediateStatusInformationListenerImplementor, Evronix";

    @Test
    public void constructingRegistersActivatesAndForwardsToNative() {
        IntermediateStatusInformationListenerImplementor peer = new IntermediateStatusInformationListenerImplementor();
        assertTrue(Runtime.registrations.stream().anyMatch(r -> r.javaClass == IntermediateStatusInformationListenerImplementor.class
                && r.managedType.equals(MANAGED_TYPE)
                && r.methods.equals(IntermediateStatusInformationListenerImplementor.__md_methods)));
        assertTrue(TypeManager.activations.stream().anyMatch(a -> a.instance == peer
                && a.typeName.equals(MANAGED_TYPE) && a.signature.isEmpty()));
        try {
            peer.intermediateStatusInformation(null);
            fail();
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("n_intermediateStatusInformation"));
        }
    }
}
