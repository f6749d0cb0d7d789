package app.mp;

import app.gateway.BleNfcTag;
import app.gateway.NfcDeviceConnection;
import app.reader.NfcReader;
import app.nfca.SpecialNfcAChannel;
import app.providers.NfcAChannel;
import desfire.DesfireCardAdapter;

/**
 * This class handles the provisioning of channels based on the incoming tag.
 */
public class TagSessionSelector implements javax.inject.Provider<NfcReaderWriter> {

    private final NfcReader isoDepChannel;
    private final NfcAChannel nfcAChannel;
    private final NfcDeviceConnection simulatorChannel;
    private final SpecialNfcAChannel specialNfcAChannel;
    private final DesfireCardAdapter isoDepExtendedChannel;
    private NfcReaderWriter current;

    public TagSessionSelector(NfcReader isoDepChannel,
                              NfcAChannel nfcAChannel,
                              SpecialNfcAChannel specialNfcAChannel,
                              NfcDeviceConnection simulatorChannel,
                              DesfireCardAdapter isoDepExtendedChannel) {
        this.isoDepChannel = isoDepChannel;
        this.nfcAChannel = nfcAChannel;
        this.specialNfcAChannel = specialNfcAChannel;
        this.simulatorChannel = simulatorChannel;
        this.isoDepExtendedChannel = isoDepExtendedChannel;
    }

    /**
     * Parses the first byte (two hex digits) of the tag id.
     *
     * @param tag the NfcTag
     * @return the value of the first byte or -1 if the id is missing, too short or not hexadecimal
     */
    private int parseTypeCode(NfcTag tag) {
        int code;
        try {
            // An id of "3F12AB" gives 0x3F. A null tag or id, or one shorter than two characters,
            // yields -1.
            code = Integer.parseInt(tag.getTagId().substring(0, 2), 16);
        } catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException ignored) {
            // to be expected cases
            code = -1;
        }
        return code;
    }

    /**
     * @return the current channel
     */
    @Override
    public NfcReaderWriter get() {
        // Returns null until selectChannel has run once.
        return current;
    }

    public void selectChannel(NfcTag tag) {
        final int typeCode;
        typeCode = parseTypeCode(tag);

        // IsoDep tags get the extended channel only for type 0x04; every other code, including -1,
        // gets isoDepChannel. NfcA tags need 0x3F or 0x04. Anything else, including null and
        // nullTag, gets a new UnsupportedTagChannel.
        if (tag instanceof IsoDepTag) {
            if (typeCode != 0x04) {
                current = isoDepChannel;
            } else {
                current = isoDepExtendedChannel;
            }
        } else if (tag instanceof NfcATag) {
            switch (typeCode) {
                case 0x3F:
                    current = nfcAChannel;
                    break;
                case 0x04:
                    current = specialNfcAChannel;
                    break;
                default:
                    current = new UnsupportedTagChannel();
            }
        } else if (tag instanceof BleNfcTag) {
            current = simulatorChannel;
        } else {
            current = new UnsupportedTagChannel();
        }
    }
}
