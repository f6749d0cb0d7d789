/*
 * Serves as the NfcReaderWriter when TagSessionSelector finds no matching channel for a tag's
 * class or id prefix. Every read, write and request method throws UnsupportedTagException, which
 * is an IOException, so it reaches callers through their I/O error handling. connectTag accepts
 * any tag silently, while getNfcTag and getTagVendor return null.
 */
package app.mp;

import app.device.config.ProtocolVersion;
import app.eeprom.EepromData;
import ch.evvarix.nfcapp.devcom.impl.MpOperation;

import java.util.List;

/**
 * Returned if the incoming tag is not supported.
 */
public class UnsupportedTagChannel implements NfcReaderWriter {
    @Override
    public ProtocolVersion readDataVersion() throws UnsupportedTagException {
        throw new UnsupportedTagException("Impossible to read from unsupported tag.");
    }

    @Override
    public List<MpResponse> sendRequests(List<MpRequest> requests, FailureMode failureMode) throws UnsupportedTagException {
        throw new UnsupportedTagException("Impossible to communicate with unsupported tag.");
    }

    @Override
    public MpResponse sendMpCommand(MpOperation operation, byte[] payload, FailureMode failureMode) throws UnsupportedTagException {
        throw new UnsupportedTagException("Impossible to communicate with unsupported tag.");
    }

    @Override
    public PowerState queryProtocol() throws UnsupportedTagException {
        throw new UnsupportedTagException("Impossible to read from unsupported tag.");
    }

    /**
     * No tag is kept, even after connectTag.
     */
    @Override
    public NfcTag getNfcTag() {
        return null;
    }

    @Override
    public void writeEeprom(EepromData data, EepromData userData) throws UnsupportedTagException {
        throw new UnsupportedTagException("Impossible to write to unsupported tag.");
    }

    @Override
    public void connectTag(NfcTag tag) {
        // Unsupported tag;
    }

    @Override
    public EepromData readEeprom() throws UnsupportedTagException {
        throw new UnsupportedTagException("Impossible to read from unsupported tag.");
    }

    @Override
    public TagVendor getTagVendor() {
        return null;
    }
}
