/*
 * Checks TlvParser's walk over a TLV byte area and ProprietaryTlv's block list. memory wraps plain
 * bytes as an EepromConfig, so each test writes its TLVs from offset 0. In these cases each TLV is
 * a type byte, a length byte read unsigned and that many value bytes, and 0xFE ends the walk.
 */
package app.mp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.tag.EepromConfig;
import app.tlv.PageEntry;
import java.util.Arrays;
import org.junit.Test;

/** The TLV area of the tag (from page 4) that tells where the device's data blocks lie. */
public class TlvParserTest {

    private static EepromConfig memory(int... bytes) {
        byte[] raw = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) raw[i] = (byte) bytes[i];
        // Arrays.copyOfRange pads with zeros past the end, so reads beyond the given bytes see
        // zeros.
        return (offset, length) -> Arrays.copyOfRange(raw, offset, offset + length);
    }

    @Test
    public void parsesLockControlAndBlockListUpToTheTerminal() throws Exception {
        TlvParser parser = TlvParser.Companion.parse(memory(
                0x01, 0x03, 0xA0, 0x10, 0x44,           // lock control TLV
                0xFD, 0x05, 0x02, 0x00, 0x08, 0x01, 0x0C, // proprietary TLV: 2 blocks
                0xFE, 0x00, 0x00));

        assertTrue(parser.isTerminated());
        // 13 = 5 bytes of lock control + 7 of proprietary + the 0xFE terminal; the two bytes after
        // it are not kept.
        assertEquals(13, parser.getBuffer().length);
        ProprietaryTlv block = parser.getParsedBlock();
        assertEquals(2, block.getBlockCount());
        // Length 5 is the count byte plus two two-byte entries, (0, 8) and (1, 12).
        assertEquals(Arrays.asList(new PageEntry(0, 8), new PageEntry(1, 12)), block.getEntries());
    }

    @Test
    public void aTlvOf128BytesOrMoreIsSkippedByItsUnsignedLength() throws Exception {
        int[] bytes = new int[2 + 128 + 8];
        bytes[0] = 0x03; // NDEF TLV with 128 bytes of value
        // Read as a signed byte, 0x80 would be -128; read unsigned, the parser skips 2 + 128 = 130
        // bytes to reach the 0xFD.
        bytes[1] = 0x80;
        System.arraycopy(new int[] {0xFD, 0x05, 0x02, 0x00, 0x08, 0x01, 0x0C, 0xFE}, 0, bytes, 130, 8);
        TlvParser parser = TlvParser.Companion.parse(memory(bytes));

        assertTrue(parser.isTerminated());
        assertEquals(Arrays.asList(new PageEntry(0, 8), new PageEntry(1, 12)), parser.getParsedBlock().getEntries());
    }

    @Test
    public void uninitializedEepromAndUnknownTypesAreRejected() {
        assertThrows(FormattedArgumentException.class, () -> TlvParser.Companion.parse(memory(0x00, 0x00, 0xFE)));
        assertThrows(DeviceException.class, () -> TlvParser.Companion.parse(memory(0x07, 0x01, 0x00, 0xFE)));
    }

    @Test
    public void addTlvChecksLengthAndTerminal() throws Exception {
        TlvParser parser = new TlvParser();
        // The length byte says 3, but only one value byte follows.
        assertThrows(IllegalArgumentException.class, () -> parser.addTlv(new byte[] {1, 3, 0}));
        parser.addTlv(new byte[] {(byte) 0xFE});
        assertArrayEquals(new byte[] {(byte) 0xFE}, parser.getBuffer());
        // Nothing can be added after the terminal.
        assertThrows(IllegalStateException.class, () -> parser.addTlv(new byte[] {1, 0}));
    }

    @Test
    public void proprietaryTlvReadsUnsignedBytesAndNeedsOneEntry() throws Exception {
        ProprietaryTlv tlv = new ProprietaryTlv(new byte[] {(byte) 0xFD, 3, 1, (byte) 0x80, (byte) 0xFF});
        assertEquals(Arrays.asList(new PageEntry(128, 255)), tlv.getEntries());
        // A count of 0 is rejected.
        assertThrows(DeviceException.class, () -> new ProprietaryTlv(new byte[] {(byte) 0xFD, 1, 0}));
    }
}
