package app.mp;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

import java.io.Closeable;
import java.util.Objects;

import lombok.SneakyThrows;

public interface NfcTag extends Closeable {
    /**
     * Matches the character '0'.
     */
    CharMatcher zeroMatcher = CharMatcher.is('0');

    /**
     * Placeholder tag used when no tag is available; every communication attempt fails.
     */
    NfcTag nullTag = new NfcTag() {
        @Override
        public String getTagId() {
            // This id contains non-zero characters, so hasZeroId is false for this tag.
            return "NULLTAG";
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @SneakyThrows
        @Override
        public void close() {
            throw new DeviceException("No tag available/received. Connection not possible.");
        }

        @SneakyThrows
        @Override
        public byte[] transceive(byte[] command) {
            throw new DeviceException("No tag available/received. Connection not possible.");
        }

        @Override
        public void setTimeout(int i) {
            // Do nothing
        }

        @Override
        public void connect() throws DeviceException {
            throw new DeviceException("No tag available/received. Connection not possible.");
        }
    };

    /**
     * @return the tagId of the tag
     */
    String getTagId();

    /**
     * Returns <code>true</code> if this is exactly the same tag.
     *
     * @return <code>true</code> when the ids match
     */
    default boolean isSameTag(NfcTag tag) {
        // A null id never matches, not even another null id.
        return getTagId() != null && tag != null && Objects.equals(getTagId(), tag.getTagId());
    }

    /**
     * Returns <code>true</code> if the tag has just zeroes as id.
     *
     * @return <code>true</code> when all 0
     */
    default boolean hasZeroId() {
        String tagId = getTagId();
        // Null or empty ids give false. "0000" gives true and "0010" gives false.
        return !Strings.isNullOrEmpty(tagId) && zeroMatcher.matchesAllOf(tagId);
    }

    /**
     * Checks if the tag is connected, thus if a communication channel could
     * be established lately and didn't get closed again.
     *
     * @return true if the tag is connected
     */
    boolean isConnected();

    @Override
    void close();

    byte[] transceive(byte[] command);

    void setTimeout(int i);

    void connect() throws DeviceException;

}
