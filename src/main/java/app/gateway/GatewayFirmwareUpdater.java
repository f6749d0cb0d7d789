/*
 * Decides from a BLE peripheral's metadata which software images it needs, then sends them. A
 * stack flag calls for both the stack and app images, an app flag calls for the app image alone,
 * and a firmware flag calls for the NFC zip image. Each image is a raw resource.
 * estimateUpdateSeconds sums the sizes of the needed images and divides by a fixed rate.
 * updateConverter reads the same images, bundles them and hands the bundle to the peripheral. A
 * null peripheral or missing metadata counts as needing nothing.
 */
package app.gateway;

import android.content.res.Resources;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.BLESoftwareBundle;
import at.cisc.gatewaycommunicationlibrary.acl.GatewaySoftwareBundle;
import at.cisc.gatewaycommunicationlibrary.acl.Metadata;

import ch.evvarix.nfcapp.evvarix_devices.R;
import ch.ergon.android.util.LogManager;
import ch.ergon.android.util.Stopwatch;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class GatewayFirmwareUpdater {
  private final static LogManager.TagLogger LOG = new LogManager.TagLogger(GatewayFirmwareUpdater.class);

  private final Resources resources;

  public GatewayFirmwareUpdater(Resources resources) {
    this.resources = resources;
  }

  public static final int nfcZipResId = R.raw.zip_bt_nfc_1_2_2_ino;
  public static final int bleStackImageResId = R.raw.bgapi_bgm113_ota_2_1_1_0_stack;
  public static final int bleAppImageResId = R.raw.bgapi_bgm113_ota_1_0_0_app;

  /**
   * Uses available() as the size. An IOException is logged and counted as 0 bytes, so the estimate
   * can come out low.
   */
  private int rawResourceSize(int resId) {
    InputStream inputStream = resources.openRawResource(resId);
    try {
      return inputStream.available();
    } catch (IOException e) {
      LOG.error("Failed to determine size of raw resource %d: %s", resId, e);
    } finally {
      Closeables.closeQuietly(inputStream);
    }
    return 0;
  }

  /**
   * Only images actually put in the bundle count; null entries add 0 through byteLength.
   */
  private int totalSize(GatewaySoftwareBundle updateBundle) {
    return byteLength(updateBundle.getFirmware()) + byteLength(updateBundle.getBleSoftwareBundle().getStack())
                                                  + byteLength(updateBundle.getBleSoftwareBundle().getApp());
  }

  private int byteLength(byte[] v) {
    return v != null ? v.length : 0;
  }

  private byte[] readRawResource(int resId) throws IOException {
    InputStream inputStream = resources.openRawResource(resId);
    try {
      return ByteStreams.toByteArray(inputStream);
    } finally {
      Closeables.closeQuietly(inputStream);
    }
  }

  /**
   * A stack update also requires the app image, which is why both flags count here.
   */
  private boolean needsStackOrAppUpdate(BLEPeripheral peripheral) {
    if (peripheral == null || peripheral.getMetadata() == null) {
      return false;
    }
    final Metadata.BLESoftwareUpdate bleSoftwareUpdateFlag = peripheral.getMetadata().getBleSoftwareUpdateFlag();
    return bleSoftwareUpdateFlag == Metadata.BLESoftwareUpdate.BLE_STACK_UPDATE_REQUIRED
        || bleSoftwareUpdateFlag == Metadata.BLESoftwareUpdate.BLE_APP_UPDATE_REQUIRED;
  }

  private boolean needsStackUpdate(BLEPeripheral peripheral) {
    return peripheral != null
        && peripheral.getMetadata() != null
        && peripheral.getMetadata().getBleSoftwareUpdateFlag() == Metadata.BLESoftwareUpdate.BLE_STACK_UPDATE_REQUIRED;
  }

  private boolean needsGatewayFirmwareUpdate(BLEPeripheral peripheral) {
    return peripheral != null
           && peripheral.getMetadata() != null
           && peripheral.getMetadata().getGatewayFirmwareUpdateFlag() == Metadata.GatewayFirmwareUpdate.FIRMWARE_UPDATE_REQUIRED;
  }

  /**
   * Integer division truncates. A 90,000-byte total gives 90,000 / 300 = 300 seconds, and any
   * total under 300 bytes gives 0.
   */
  int estimateUpdateSeconds(BLEPeripheral peripheral) {
    final int prudentTransferSpeed = 300; // bytes per second
    int totalSize = 0;

    if (needsStackUpdate(peripheral)) {
      totalSize += rawResourceSize(bleStackImageResId);
    }
    // Both the stack and the app flag add the app image, matching what updateConverter reads.
    if (needsStackOrAppUpdate(peripheral)) {
      totalSize += rawResourceSize(bleAppImageResId);
    }
    if (needsGatewayFirmwareUpdate(peripheral)) {
      totalSize += rawResourceSize(nfcZipResId);
    }

    int countdownSeconds = totalSize / prudentTransferSpeed;
    LOG.debug("Estimated converter update time is %d seconds (%d bytes, %d bytes/second)",
              countdownSeconds,
              totalSize,
              prudentTransferSpeed);
    return countdownSeconds;
  }

  /**
   * The stack check is already covered by needsStackOrAppUpdate, so this is true when the firmware
   * flag or either BLE flag is set.
   */
  boolean needsUpdate(BLEPeripheral peripheral) {
    return needsGatewayFirmwareUpdate(peripheral)
           || needsStackOrAppUpdate(peripheral)
           || needsStackUpdate(peripheral);
  }

  /**
   * Returns true both when nothing was needed and after a successful transfer, so true does not
   * tell whether anything was sent.
   */
  public boolean updateConverter(BLEPeripheral peripheral) {
    if (!needsUpdate(peripheral)) {
      return true;
    }

    byte[] nfcImage;
    byte[] bleStack;
    byte[] bleApp;
    try {
      // Images that are not needed stay null, so the bundle carries only what the flags ask for.
      bleStack = needsStackUpdate(peripheral) ? readRawResource(bleStackImageResId) : null;
      bleApp = needsStackOrAppUpdate(peripheral) ? readRawResource(bleAppImageResId) : null;
      // The NFC image is read only when the firmware flag is
      // set.
      nfcImage = needsGatewayFirmwareUpdate(peripheral) ? readRawResource(nfcZipResId) : null;
    } catch (IOException e) {
      LOG.error("Failed to load software images: %s", e);
      return false;
    }

    BLESoftwareBundle bleSoftwareBundle = new BLESoftwareBundle(bleStack, bleApp);
    GatewaySoftwareBundle updateBundle = new GatewaySoftwareBundle(nfcImage, bleSoftwareBundle);

    try {
      LOG.debug("Starting software update of %s", peripheral);
      Stopwatch w = Stopwatch.createStarted();
      // Timing is taken around this call, so the logged rate assumes the call returns only after
      // the transfer ends.
      peripheral.updateGatewaySoftware(updateBundle);
      int totalSize = totalSize(updateBundle);
      long seconds = w.elapsed(TimeUnit.SECONDS);
      // When less than one second has elapsed, the rate logs as 0 instead of dividing by zero.
      LOG.debug("Completed software update in %s seconds (%d bytes, %d bytes/second)", seconds, totalSize, seconds > 0 ? totalSize / seconds : 0);
      return true;
    } catch (IOException e) {
      LOG.error("Software update of %s failed: %s", peripheral, e);
      return false;
    }
  }

}
