package desfire;

import java.util.Arrays;

/**
 * Defines an APDU (Application Protocol Data Unit) command as a sequence of bytes starting with a command code.
 */
public final class ApduCommand {
    private final byte[] bytes;

    /**
     * Creates an instance of apdu command with supplied byte array.
     *
     * @param value the command
     */
    public ApduCommand(byte[] value) {
        // The array is copied, so later changes by the caller do not alter the command; a null
        // value throws NullPointerException.
        this.bytes = Arrays.copyOf(value, value.length);
    }

    /**
     * Creates an instance of the {@link Builder} starting with the given command code. This starts the builder pattern to
     * build an APDU command.
     *
     * @param code a command code specifying which method to execute
     * @return Instance of {@link Builder}
     */
    public static Builder builder(byte code) {
        return new Builder(code);
    }

    /**
     * Return the bytes used to build the APDU command.
     *
     * @return the bytes of the APDU command.
     */
    public byte[] toBytes() {
        // A copy is returned so callers cannot change the stored command.
        return Arrays.copyOf(bytes, bytes.length);
    }

    /**
     * Builder class for building a {@link ApduCommand} by appending bytes to the command code.
     */
    public static final class Builder {
        private byte[] bytes;

        /**
         * The command code is always byte 0; appended bytes follow in call order.
         */
        private Builder(byte code) {
            bytes = new byte[1];
            bytes[0] = code;
        }

        /**
         * Each append allocates a new array and copies everything, so cost grows with command
         * length.
         */
        private void appendRaw(byte[] value) {
            byte[] tempBytes = new byte[bytes.length + value.length];
            System.arraycopy(bytes, 0, tempBytes, 0, bytes.length);
            System.arraycopy(value, 0, tempBytes, bytes.length, value.length);
            bytes = tempBytes;
        }

        /**
         * Append a byte to this command.
         *
         * @param value the command to add.
         * @return Instance of {@link Builder}.
         */
        public Builder appendByte(byte value) {
            appendRaw(new byte[] { value });
            return this;
        }

        /**
         * Append an array of bytes to this command.
         *
         * @param value the commands to add.
         * @return Instance of {@link Builder}.
         */
        public Builder appendBytes(byte[] value) {
            // The bytes are copied in, so later changes to value do not affect the builder; null
            // throws NullPointerException.
            appendRaw(value);
            return this;
        }

        /**
         * Returns the instance of {@link ApduCommand} with the parameters supplied.
         *
         * @return instance of apdu command.
         */
        public ApduCommand build() {
            // The constructor copies the bytes, so further appends after build do not change a
            // built command. Example: builder(0x5A).appendBytes({1, 2}) builds {0x5A, 1, 2}.
            return new ApduCommand(bytes);
        }
    }
}
