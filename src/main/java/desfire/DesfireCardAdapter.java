/*
 * Adapts a DesfireCard to NfcReaderWriter: connectTag keeps a card only when its application
 * selection succeeds, and the EEPROM and version methods then go through that card. Request lists
 * go to the injected tunnel with this adapter attached, single MP commands throw, and
 * queryProtocol reports UNPOWERED.
 */
package desfire;

import app.device.config.ProtocolVersion;
import app.eeprom.EepromData;
import app.mp.FailureMode;
import app.mp.MpRequest;
import app.mp.MpRequestTunnel;
import app.mp.MpResponse;
import app.mp.MpTunnelException;
import app.mp.NfcReaderWriter;
import app.mp.NfcTag;
import app.mp.PowerState;
import app.mp.TagVendor;

import ch.evvarix.nfcapp.devcom.impl.MpOperation;
import ch.ergon.android.util.LogManager;

import java.io.IOException;
import java.util.List;

public class DesfireCardAdapter implements NfcReaderWriter {
    private static final LogManager.TagLogger LOG = new LogManager.TagLogger(DesfireCardAdapter.class);
    private static final byte[] ZERO_KEY = new byte[] {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    /**
     * Stays null until connectTag succeeds and is reset to null when selection fails or throws;
     * the read and write methods check it first.
     */
    private DesfireCard card = null;
    private final MpRequestTunnel provider;
    /**
     * Kept even when selection fails, so getNfcTag returns the last tag passed to connectTag.
     */
    private NfcTag tag;

    /**
     * Standard constructor
     *
     * @param tunnelProvider provider for mp tunnel usage
     */
    public DesfireCardAdapter(MpRequestTunnel tunnelProvider) {
        this.provider = tunnelProvider;
    }

    private void createCard(NfcTag tag) {
        this.card = new DesfireCard(tag);
    }

    @Override
    public ProtocolVersion readDataVersion() throws IOException {
        // Call only after a successful connectTag; like readEeprom, an unselected card is reported
        // as an I/O error.
        if (card == null) {
            throw new IOException("Not initialized");
        }
        return card.readValue();
    }

    @Override
    public List<MpResponse> sendRequests(List<MpRequest> commandList, FailureMode failureMode) throws MpTunnelException {
        return provider.sendRequests(commandList, failureMode, this);
    }

    @Override
    public MpResponse sendMpCommand(MpOperation command, byte[] data, FailureMode failureMode) {
        // Any call throws an unchecked exception, whatever the arguments.
        throw new RuntimeException("unsupported function");
    }

    @Override
    public PowerState queryProtocol() {
        return PowerState.UNPOWERED;
    }

    @Override
    public NfcTag getNfcTag() {
        return tag;
    }

    @Override
    public void writeEeprom(EepromData oldData, EepromData newData) throws IOException {
        // Only write when a card is selected and connected
        if (card != null && card.isConnected()) {
            // Always writes all of newData and ignores oldData.
            card.writeAll(newData.getData());
        }
    }

    @Override
    public TagVendor getTagVendor() {
        return TagVendor.NXP_DESFIRE;
    }

    @Override
    public void connectTag(NfcTag tag) {
        this.tag = tag;
        try {
            createCard(tag);
            // A false result leaves card null, so later reads throw "Not initialized" and
            // writeEeprom silently does nothing.
            boolean selection = card.selectApplication();
            if (!selection) {
                this.card = null;
            }
        } catch (Exception e) {
            // Exceptions are logged, not rethrown; if selectApplication throws, the newly created
            // card is discarded.
            LOG.error("Error selecting mfh applications", e);
            this.card = null;
        }
    }

    @Override
    public EepromData readEeprom() throws IOException {
        if (card == null) {
            throw new IOException("Not initialized");
        }
        // Checked after the null test so a missing card and a lost connection give different
        // messages.
        if (!card.isConnected()) {
            throw new IOException("Not connected");
        }
        // readAll returns the 2048-byte data area read in 47-byte steps, and its IOException
        // propagates unchanged.
        return new EepromData(card.readAll());
    }
}
