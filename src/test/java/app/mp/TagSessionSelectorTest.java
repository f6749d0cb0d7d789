/*
 * Maps discovered tags to channels. select builds a tag from a plain or an IsoDep intent of a
 * simulated device with a given first UID byte, runs selectChannel and returns the chosen channel.
 * All channels share one MpRequestTunnel, and one selector is reused across the calls in a test.
 * The cases cover two manufacturer bytes under both technologies and one byte that gets no
 * supported channel.
 */
package app.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.gateway.NfcDeviceConnection;
import app.gateway.TagAccessFactory;
import app.nfca.SpecialNfcAChannel;
import app.nxp.NxpReaderWriter;
import app.providers.NfcAChannel;
import app.reader.NfcReader;
import desfire.DesfireCardAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.SimulatedNfcDevice;

/** The channel a discovered tag gets, by its technology and the manufacturer byte of its UID. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TagSessionSelectorTest {

    private final MpRequestTunnel tunnel = new MpRequestTunnel();
    private final TagSessionSelector selector = new TagSessionSelector(new NfcReader(tunnel),
            new NfcAChannel(tunnel), new SpecialNfcAChannel(tunnel),
            new NfcDeviceConnection(new TagAccessFactory(new NxpReaderWriter())), new DesfireCardAdapter(tunnel));

    private NfcReaderWriter select(SimulatedNfcDevice device, boolean isoDep) {
        // The tag is not connected; selection works from the intent alone.
        NfcTag tag = new IntentTagFactory().fromIntent(isoDep ? device.discoveredIsoDepIntent() : device.discoveredIntent());
        selector.selectChannel(tag);
        return selector.get();
    }

    private static SimulatedNfcDevice device(int manufacturer) {
        return new SimulatedNfcDevice(new byte[] {(byte) manufacturer, 1, 2, 3, 4, 5, 6}, 8, 16);
    }

    @Test
    public void channelFollowsTechnologyAndManufacturer() {
        assertEquals(NfcAChannel.class, select(device(0x3F), false).getClass());
        // Only the vendor is asserted here, not the channel class.
        assertEquals(TagVendor.NXP, select(device(0x04), false).getTagVendor());
        assertEquals(NfcReader.class, select(device(0x3F), true).getClass());
        assertEquals(DesfireCardAdapter.class, select(device(0x04), true).getClass());
    }

    @Test
    public void unsupportedTagFailsAtTheFirstOperation() {
        // Selecting an unsupported tag does not throw: the channel has no tag, and each operation
        // throws UnsupportedTagException.
        NfcReaderWriter channel = select(device(0x12), false);
        assertTrue(channel instanceof UnsupportedTagChannel);
        assertNull(channel.getNfcTag());
        assertThrows(UnsupportedTagException.class, channel::queryProtocol);
        assertThrows(UnsupportedTagException.class, channel::readEeprom);
    }
}
