package desfire;

import static org.junit.Assert.assertThrows;

import app.eeprom.EepromData;
import app.mp.MpRequestTunnel;
import app.mp.NfcTag;

import java.io.IOException;

import org.junit.Test;

/** The channel a DESFire card gets (TagSessionSelectorTest): its EEPROM write. */
public class DesfireCardAdapterTest {

    /** A card that takes every command but refuses the second chunk written (status 0xBE, boundary error). */
    private static class RefusingCard implements NfcTag {
        private int writes;

        @Override public String getTagId() {
            return "04010203040506";
        }

        @Override public boolean isConnected() {
            return true;
        }

        @Override public void close() {
        }

        @Override public byte[] transceive(byte[] command) {
            if (command[0] == (byte) 0x3D && ++writes == 2) {
                return new byte[] {(byte) 0xBE};
            }
            return new byte[] {0x00};
        }

        @Override public void setTimeout(int timeout) {
        }

        @Override public void connect() {
        }
    }

    @Test
    public void aChunkTheCardRefusesFailsTheWrite() throws Exception {
        DesfireCardAdapter adapter = new DesfireCardAdapter(new MpRequestTunnel());
        adapter.connectTag(new RefusingCard());

        assertThrows(IOException.class, () -> adapter.writeEeprom(null, new EepromData(new byte[100])));
    }
}
