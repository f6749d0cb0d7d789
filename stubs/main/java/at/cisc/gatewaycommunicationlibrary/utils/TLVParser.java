// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): parses the gateway's type-length-value answers.
package at.cisc.gatewaycommunicationlibrary.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class TLVParser {
    private TLVParser() {
    }

    /** Type byte, length byte, value; the values by type. */
    public static Map<Byte, byte[]> parseTLVData(byte[] data) {
        Map<Byte, byte[]> values = new HashMap<>();
        int i = 0;
        while (i + 1 < data.length) {
            int length = data[i + 1] & 0xFF;
            values.put(data[i], Arrays.copyOfRange(data, i + 2, i + 2 + length));
            i += 2 + length;
        }
        return values;
    }
}
