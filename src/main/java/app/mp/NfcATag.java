/*
 * Wraps an Android NfcA connection as an NfcTag, mapping platform exceptions onto DeviceException
 * and DeviceIoException. Unlike IsoDepTag, it makes a single transceive attempt and leaves the tag
 * open on failure.
 */
package app.mp;

import android.nfc.TagLostException;
import android.nfc.tech.NfcA;

import ch.ergon.android.util.LogManager.TagLogger;

import com.google.common.io.BaseEncoding;

import java.io.IOException;

import lombok.SneakyThrows;

public class NfcATag implements NfcTag {

  private static final TagLogger LOG = new TagLogger(NfcATag.class);

  private final NfcA nfcA;
  private final String tagId;

  /**
   * Wraps an NfcA tag.
   *
   * @param nfcA NfcA comm. channel
   * @param id   Tag Id
   */
  public NfcATag(NfcA nfcA, String id) {
    this.tagId = id;
    this.nfcA = nfcA;
  }

  @Override
  public String getTagId() {
    return tagId;
  }

  @Override
  public boolean isConnected() {
    // Any RuntimeException counts as not connected and is not logged.
    try {
      boolean b = nfcA.isConnected();
      return b;
    } catch (RuntimeException e) {
      return false;
    }
  }

  @SneakyThrows
  @Override
  public void close() {
    try {
      nfcA.close();
    } catch (IOException e) {
      throw new DeviceException(e);
    } catch (RuntimeException e) {
      LOG.warn("Exception caught on closing tag: %s", e);
    }
  }

  @SneakyThrows
  @Override
  public byte[] transceive(byte[] command) {
    if (!isConnected()) {
      LOG.debug("Call to transceive on disconnected tag -> throwing %s", DeviceIoException.class.getSimpleName());
      throw new DeviceIoException("Tag is not connected");
    }
    try {
      LOG.debug("transceive cmd: " + BaseEncoding.base16().encode(command));
      byte[] bytes = nfcA.transceive(command);
      LOG.debug("transceive res: " + BaseEncoding.base16().encode(bytes));
      return bytes;
    } catch (TagLostException | RuntimeException e) {
      LOG.debug("%s -> throwing %s", e, DeviceIoException.class.getSimpleName());
      throw new DeviceIoException("Tag lost", e);
    } catch (IOException e) {
      LOG.debug("%s -> throwing %s", e, DeviceException.class.getSimpleName());
      throw new DeviceException(e);
    }
  }

  @Override
  public void setTimeout(int i) {
    try {
      nfcA.setTimeout(i);
    } catch (RuntimeException e) {
      LOG.warn("Exception caught on setting timeout: %s", e);
    }
  }

  /**
   * Every failure, checked or runtime, surfaces as DeviceException.
   */
  @Override
  public void connect() throws DeviceException {
    try {
      nfcA.connect();
    } catch (IOException | RuntimeException e) {
      throw new DeviceException(e);
    }
  }
}
