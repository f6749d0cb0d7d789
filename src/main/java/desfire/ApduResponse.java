package desfire;

import java.util.Arrays;

/**
 * Holds basic response data of apdu responses returned: a status byte for failed responses,
 * or the data following the leading status byte for successful ones.
 */
public final class ApduResponse {
    private final byte[] data;
    /**
     * Boxed so successful responses can hold null; getStatus unboxes it, so call it only when
     * isSuccessful() is false.
     */
    private final Byte status;
    private final boolean successful;

    private ApduResponse(byte[] data, Byte status, boolean successful) {
        this.data = data;
        this.status = status;
        this.successful = successful;
    }

    /**
     * Simple parser to create an ApduResponse.
     * Should an error code be returned it will return it in the status.
     *
     * @param response a response to parse.
     * @return a parsed {@link ApduResponse}.
     */
    public static ApduResponse parse(byte[] response) {
        // A missing response counts as a failure with status 0x00.
        if (response == null) {
            return new ApduResponse(null, (byte) 0x00, false);
        }

        // A lone 0x00 is a success that carries no data.
        if (response.length == 1 && response[0] == (byte) 0x00) {
            return new ApduResponse(null, null, true);
        }

        // A leading 0x00 or 0xAF followed by payload is a success, e.g. {0xAF, 0x12, 0x34} gives
        // data {0x12, 0x34}.
        if (response.length > 1 && (response[0] == (byte) 0x00 || response[0] == (byte) 0xAF)) {
            return new ApduResponse(stripLeadingByte(response), null, true);
        }

        // Everything else, including a lone 0xAF, fails with the first byte as status; an empty
        // array throws ArrayIndexOutOfBoundsException here.
        return new ApduResponse(null, response[0], false);
    }

    private static byte[] stripLeadingByte(byte[] value) {
        if (value == null) {
            return null;
        }

        if (value.length == 1 && value[0] == (byte) 0x00) {
            return value;
        }

        byte[] newValue = new byte[value.length - 1];
        System.arraycopy(value, 1, newValue, 0, value.length - 1);

        return newValue;
    }

    /**
     * Gets the status byte included in the apdu response.
     *
     * @return the status byte
     */
    public byte getStatus() {
        return status;
    }

    /**
     * Gets a copy of the data of the apdu response.
     *
     * @return a byte array
     */
    public byte[] getData() {
        // Data is set only for successful responses longer than one byte; in every other case it
        // is null, so check first.
        return Arrays.copyOf(this.data, this.data.length);
    }

    /**
     * This is no comprehensive check for validity but computed right when the response is parsed
     *
     * @return if the response was successful
     */
    public boolean isSuccessful() {
        return successful;
    }
}
