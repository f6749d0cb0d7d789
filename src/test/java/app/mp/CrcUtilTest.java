/*
 * Checks CrcUtil against java.util.zip.CRC32. writeCrc stores the CRC of an inclusive byte range
 * as a big-endian int at the given offset. verifyCrc throws EepromCrcException, which carries the
 * checked bytes, once a byte in that range changes.
 */
package app.mp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import org.junit.Test;

/** The CRC32 that guards the device data in the tag EEPROM. */
public class CrcUtilTest {

    @Test
    public void writtenCrcCoversInclusiveRangeAndVerifies() throws Exception {
        byte[] data = {1, 2, 3, 4, 5, 6, 0, 0, 0, 0};
        // End index 5 is inclusive, so six bytes are summed, matching update(data, 0, 6).
        CrcUtil.writeCrc(data, 6, 0, 5);
        CRC32 crc = new CRC32();
        crc.update(data, 0, 6);
        assertEquals((int) crc.getValue(), ByteBuffer.wrap(data, 6, 4).getInt());
        CrcUtil.verifyCrc(data, 6, 0, 5);
    }

    @Test
    public void changedByteFailsVerificationAndKeepsTheData() {
        byte[] data = {0, 0, 0, 0, 9, 8, 7};
        CrcUtil.writeCrc(data, 0, 4, 6);
        data[5] = 0;
        EepromCrcException e = assertThrows(EepromCrcException.class, () -> CrcUtil.verifyCrc(data, 0, 4, 6));
        assertArrayEquals(data, e.getEepromData().getData());
    }
}
