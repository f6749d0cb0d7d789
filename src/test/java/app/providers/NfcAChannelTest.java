/*
 * Tests drive NfcAChannel against a SimulatedNfcDevice whose memory each test seeds, seals or
 * corrupts, and whose tag each test can make disappear. The @Before step builds a fresh device and
 * channel for every test. It seeds and seals the first data block, turns the device's discovery
 * intent into an NfcTag, connects that tag and only then hands it to the channel. The tests then
 * check four things through the channel: memory reads and writes with their checksums, what a
 * corrupted block or a lost tag does, and how MP requests pass through the tunnel with their error
 * codes.
 */
package app.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import app.device.config.ProtocolVersion;
import app.eeprom.EepromData;
import app.mp.DeviceIoException;
import app.mp.EepromCrcException;
import app.mp.FailureMode;
import app.mp.IntentTagFactory;
import app.mp.MpRequest;
import app.mp.MpRequestTunnel;
import app.mp.MpResponse;
import app.mp.MpTunnelException;
import app.mp.MpTunnelErrorException;
import app.mp.NfcTag;
import app.mp.PowerState;
import ch.ergon.android.util.ExceptionMessages;
import ch.evvarix.nfcapp.devcom.impl.MpOperations;
import ch.evvarix.nfcapp.model.eeprom.EepromDataBlock;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.SimulatedNfcDevice;

/** Reading and writing the device memory and the MP tunnel through an NfcA tag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NfcAChannelTest {

    /**
     * Memory offset of the first data block. Blocks are 16 bytes long, so the second block starts
     * at 48.
     */
    private static final int BLOCK0 = 32;
    private SimulatedNfcDevice device;
    private NfcAChannel channel;

    @Before
    public void connect() throws Exception {
        device = new SimulatedNfcDevice(new byte[] {0x3F, 1, 2, 3, 4, 5, 6}, 8, 16, 16);
        device.poke(BLOCK0, 2, 0, 1, 5, 0x11, 0x22);
        // Sealing has to follow the poke. A byte changed after sealing makes readEeprom fail with
        // EepromCrcException, as corruptedBlockFailsWithCrcError shows.
        device.sealBlock(BLOCK0, 16);
        // With power code 1, the first test expects queryProtocol to report POWERED.
        device.setPowerCode(1);
        NfcTag tag = new IntentTagFactory().fromIntent(device.discoveredIntent());
        // The tag is connected before connectTag, so the channel receives a tag that is already
        // open.
        tag.connect();
        channel = new NfcAChannel(new MpRequestTunnel());
        channel.connectTag(tag);
    }

    @Test
    public void readsProtocolVersionAndDataBlocks() throws Exception {
        assertEquals(PowerState.POWERED, channel.queryProtocol());
        assertEquals(new ProtocolVersion(1, 2, 0x105), channel.readDataVersion());
        // The memory comes back split into 16-byte blocks, at offsets 32 and 48.
        List<EepromDataBlock> blocks = channel.readEeprom().getBlocks();
        assertEquals(BLOCK0, blocks.get(0).getEepromOffset());
        assertEquals(BLOCK0 + 16, blocks.get(1).getEepromOffset());
        // The first block's bytes must equal the device's raw memory at offsets 32 to 47.
        assertArrayEquals(device.peek(BLOCK0, 16), blocks.get(0).getBytes());
        assertEquals(16, blocks.get(1).getBytes().length);
    }

    @Test
    public void writesChangedBytesWithNewCrc() throws Exception {
        EepromData old = channel.readEeprom();
        byte[] changed = old.getBlocks().get(1).getBytes();
        // Index 2 of the second block is device offset 48 + 2 = 50, which is BLOCK0 + 18 in the
        // next check.
        changed[2] = 0x5A;
        channel.writeEeprom(old, new EepromData(Arrays.asList(old.getBlocks().get(0),
                new EepromDataBlock(changed, BLOCK0 + 16))));
        assertEquals(0x5A, device.peek(BLOCK0 + 18, 1)[0]);
        // The reread passes only if the write also stored a matching checksum. A stale one would
        // make readEeprom throw EepromCrcException.
        assertEquals(0x5A, channel.readEeprom().getBlocks().get(1).getBytes()[2]);
    }

    @Test
    public void corruptedBlockFailsWithCrcError() {
        // Offset 37 lies inside the first block and is changed after sealing, so that block's
        // checksum no longer matches.
        device.poke(BLOCK0 + 5, 0x23);
        EepromCrcException e = assertThrows(EepromCrcException.class, () -> channel.readEeprom());
        // The exception still carries the data as read: index 5 relative to offset 32 is the poked
        // byte, and the block split at 48 is kept.
        assertEquals(0x23, e.getEepromData().getData()[5]);
        assertEquals(BLOCK0 + 16, e.getEepromData().getBlocks().get(1).getEepromOffset());
    }

    @Test
    public void tagLostDuringWriteIsADeviceIoError() throws Exception {
        EepromData old = channel.readEeprom();
        byte[] changed = old.getBlocks().get(0).getBytes();
        changed[6] = 1;
        changed[10] = 1;
        // The tag answers one more exchange and then goes. The write must then end in
        // DeviceIoException, not in a checksum or tunnel error.
        device.loseTagAfter(1);
        assertThrows(DeviceIoException.class, () -> channel.writeEeprom(old,
                new EepromData(Arrays.asList(new EepromDataBlock(changed, BLOCK0)))));
    }

    @Test
    public void tunnelsMpRequestsAndReportsDeviceErrors() throws Exception {
        // Nine bytes are stored under 0x20. GET_DATA answers the first four, and GET_NEXT_BLOCK
        // with argument 1 answers the remaining five.
        device.setModelValue(0x20, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        List<MpResponse> responses = channel.sendRequests(Arrays.asList(
                new MpRequest(MpOperations.GET_DATA, new byte[] {0, 0x20}),
                new MpRequest(MpOperations.GET_NEXT_BLOCK, new byte[] {1}),
                new MpRequest(MpOperations.GET_DATA, new byte[] {0, 0x21})), FailureMode.RETURN_ERROR);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, responses.get(0).getData());
        assertArrayEquals(new byte[] {5, 6, 7, 8, 9}, responses.get(1).getData());
        // Under RETURN_ERROR, the device's error for the unset value 0x21 comes back as that
        // response's error code instead of being thrown.
        assertEquals(Integer.valueOf(15), responses.get(2).getErrorCode());

        device.setTunnelLocked(true);
        MpTunnelException e = assertThrows(MpTunnelException.class, () -> channel.sendRequests(
                Arrays.asList(new MpRequest(MpOperations.GET_SERIALNUMBER, new byte[0])), FailureMode.FAIL));
        // Under FAIL, the locked tunnel surfaces as an MpTunnelException. findCause walks its
        // cause chain to the MpTunnelErrorException that holds the device's code.
        MpTunnelErrorException tunnelError = ExceptionMessages.findCause(e, MpTunnelErrorException.class);
        assertNotNull(tunnelError);
        assertEquals(6, tunnelError.getErrorCode());
    }

    @Test
    public void repeatOfAFailedLongWriteIsAnsweredWithoutSendingIt() throws Exception {
        // The tag is lost after one exchange, so the long write fails.
        device.loseTagAfter(1);
        List<MpResponse> responses = channel.sendRequests(Arrays.asList(
                new MpRequest(MpOperations.MP_WRITE_EEPROM_LONG, new byte[] {1}),
                new MpRequest(MpOperations.MP_REPEAT_LAST_MP_ANSWER, new byte[0])), FailureMode.RETURN_ERROR);
        assertEquals(Integer.valueOf(11), responses.get(0).getErrorCode());
        // The repeat request gets a response equal to the failed write's response.
        assertEquals(responses.get(0), responses.get(1));
    }
}
