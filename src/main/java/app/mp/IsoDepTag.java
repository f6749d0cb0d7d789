/*
 * Wraps an Android IsoDep connection as an NfcTag, turning platform failures into DeviceException
 * or DeviceIoException and retrying transient transceive errors. connect() must succeed before
 * transceive, because transceive checks isConnected() first. transceive closes the tag once all
 * attempts fail.
 */
package app.mp;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import ch.ergon.android.util.LogManager.TagLogger;

import com.google.common.io.BaseEncoding;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

public class IsoDepTag implements NfcTag {

    private static final TagLogger LOG = new TagLogger(IsoDepTag.class);
    private final String tagId;
    private final IsoDep isoDep;

    public IsoDepTag(IsoDep isoDep, String id) {
        this.tagId = id;
        this.isoDep = isoDep;
    }

    @Override
    public String getTagId() {
        return tagId;
    }

    @Override
    public boolean isConnected() {
        // A RuntimeException from the platform is logged and reported as not connected.
        try {
            return isoDep.isConnected();
        } catch (RuntimeException e) {
            LOG.warn("Exception caught on calling isConnected on tag: %s", e);
        }
        return false;
    }

    @SneakyThrows
    @Override
    public void close() {
        try {
            isoDep.close();
            LOG.debug("NFC tag %s: Closed ", isoDep.hashCode());
        } catch (IOException e) {
            throw new DeviceException(e);
        } catch (RuntimeException e) {
            LOG.warn("Exception caught on closing tag: %s", e);
        }
    }

    @SneakyThrows
    @Override
    public byte[] transceive(byte[] command) {
        LOG.debug("NFC tag %s: transceive cmd: " + BaseEncoding.base16().encode(command), isoDep.hashCode());
        if (!isConnected()) throw new DeviceIoException("Tag is not connected");

        Exception error = null;
        // Makes up to five attempts. A lost tag or a SecurityException stops at once. An
        // IOException or IllegalArgumentException waits 10 ms and retries, and other runtime
        // errors retry without waiting. For example, three IOExceptions followed by a success
        // return the response on the fourth attempt.
        for (int attempt = 0; attempt < 5; attempt++) {
            try {
                byte[] response = isoDep.transceive(command);
                LOG.debug("NFC tag %s: Transceive res: " + BaseEncoding.base16().encode(response), isoDep.hashCode());
                return response;
            } catch (TagLostException | SecurityException e) {
                error = e;
                LOG.debug("NFC tag %s: Tag lost", isoDep.hashCode());
                break;
            } catch (IOException | IllegalArgumentException e) {
                error = e;
                LOG.exception(e, String.format("NFC tag %s: Error communication attempt %s/%s", isoDep.hashCode(), attempt + 1, 5));
                Uninterruptibles.sleepUninterruptibly(10L, TimeUnit.MILLISECONDS);
            } catch (RuntimeException e) {
                error = e;
            }
        }
        // Reached only after at least one exception, so error is set. Closing first makes a later
        // transceive fail on the connection check. The last error seen becomes the cause.
        close();
        throw new DeviceIoException(String.format("Could not send command %s to tag", Arrays.toString(command)), error);
    }

    @Override
    public void setTimeout(int i) {
        try {
            isoDep.setTimeout(i);
        } catch (RuntimeException e) {
            LOG.warn("Exception caught on setting timeout: %s", e);
        }
    }

    @Override
    public void connect() throws DeviceException {
        try {
            LOG.debug("NFC tag %s: Connecting", isoDep.hashCode());
            isoDep.connect();
        } catch (IOException | RuntimeException e) {
            throw new DeviceException(e);
        }
    }
}
