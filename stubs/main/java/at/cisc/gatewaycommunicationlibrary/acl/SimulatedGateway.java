// Stand-in for the BLE gateway (ZIP-BT-NFC) behind the gateway library stand-in (not part of the library): the one gateway in reach, its name, battery, software and NFC reader; a test places a device on it through the Tag hook.
package at.cisc.gatewaycommunicationlibrary.acl;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController.BluetoothLECommunicationCallback;
import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException;
import at.cisc.gatewaycommunicationlibrary.acl.exception.NFCChipException;

import java.io.IOException;

/**
 * A gateway with an NFC reader: while a central is connected and its NFC is on, it reaches the tag
 * of the device placed on it and tells the central the tag's type ('A' for an ams tag, 'N' for an
 * NXP tag, '-' when it is taken away). It runs the software versions it was given; an update
 * installs the images of a bundle, which are the versions the app ships.
 */
public final class SimulatedGateway {

    /** A device's NFC tag as the gateway's reader reaches it: its UID and its answer to a command. */
    public interface Tag {
        byte[] uid();

        byte[] transceive(byte[] command) throws IOException;
    }

    /** The versions of the images the app ships (res/raw), which an update installs. */
    public static final String FIRMWARE_VERSION = "1.2.2";
    public static final String BLE_STACK_VERSION = "2.1.1.0";
    public static final String BLE_APP_VERSION = "1.0.0";

    /** Error code of the NFC chip when no tag answers. */
    static final int NO_TAG = 0x01;

    private static SimulatedGateway inReach = new SimulatedGateway();

    private final String address = "00:0B:57:1A:2B:3C";
    private String name = "ZIP-BT-NFC";
    private int batteryLevel = 80;
    private String firmwareVersion = FIRMWARE_VERSION;
    private String bleStackVersion = BLE_STACK_VERSION;
    private String bleAppVersion = BLE_APP_VERSION;
    private GatewaySoftwareBundle lastUpdate;
    private boolean connected;
    private boolean nfcOn;
    private Tag tag;
    private BluetoothLECommunicationCallback central;

    public static synchronized SimulatedGateway inReach() {
        return inReach;
    }

    /** Puts a gateway as delivered in reach instead of the one before: its name, the shipped software, nothing on it. */
    public static synchronized SimulatedGateway newInReach() {
        inReach = new SimulatedGateway();
        return inReach;
    }

    /** Places the device's tag on the gateway (null takes it away). */
    public synchronized void place(Tag tag) {
        this.tag = tag;
        reportTag();
    }

    /** The gateway runs other software than the app ships, so its metadata asks for an update. */
    public synchronized void runSoftware(String firmware, String bleStack, String bleApp) {
        firmwareVersion = firmware;
        bleStackVersion = bleStack;
        bleAppVersion = bleApp;
    }

    /** The gateway's Bluetooth address. */
    public String address() {
        return address;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized int getBatteryLevel() {
        return batteryLevel;
    }

    public synchronized String getFirmwareVersion() {
        return firmwareVersion;
    }

    public synchronized String getBleStackVersion() {
        return bleStackVersion;
    }

    public synchronized String getBleAppVersion() {
        return bleAppVersion;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** The bundle of the last update (null before one). */
    public synchronized GatewaySoftwareBundle getLastUpdate() {
        return lastUpdate;
    }

    /** A central connects to the peripheral if it is this gateway; NFC starts off. */
    public synchronized boolean connect(BLEPeripheral peripheral, BluetoothLECommunicationCallback central) {
        connected = peripheral != null && address.equals(peripheral.getPeripheral().getAddress());
        nfcOn = false;
        this.central = connected ? central : null;
        return connected;
    }

    public synchronized void disconnect() {
        connected = false;
        nfcOn = false;
        central = null;
    }

    synchronized void requireConnection() throws BLECommunicationException {
        if (!connected) {
            throw new BLECommunicationException("Gateway " + name + " is not connected");
        }
    }

    synchronized void writeName(String name) {
        this.name = name;
    }

    synchronized void switchNfc(boolean on) throws BLECommunicationException {
        requireConnection();
        nfcOn = on;
        if (on) {
            reportTag();
        }
    }

    /** Sends a command to the tag in the field and answers the tag's answer. */
    byte[] transceive(byte[] command) throws IOException {
        Tag current;
        synchronized (this) {
            requireConnection();
            current = nfcOn ? tag : null;
        }
        if (current == null) {
            throw new NFCChipException("No tag in the field of " + name, NO_TAG);
        }
        try {
            return current.transceive(command);
        } catch (IOException e) {
            throw new NFCChipException("Tag did not answer: " + e.getMessage(), NO_TAG);
        }
    }

    synchronized byte[] tagUid() throws IOException {
        requireConnection();
        if (!nfcOn || tag == null) {
            throw new NFCChipException("No tag in the field of " + name, NO_TAG);
        }
        return tag.uid();
    }

    /** Takes the bundle: each image in it installs its part of the software. */
    synchronized void install(GatewaySoftwareBundle bundle) throws BLECommunicationException {
        requireConnection();
        lastUpdate = bundle;
        if (bundle.getFirmware() != null) {
            firmwareVersion = FIRMWARE_VERSION;
        }
        if (bundle.getBleSoftwareBundle() != null && bundle.getBleSoftwareBundle().getStack() != null) {
            bleStackVersion = BLE_STACK_VERSION;
        }
        if (bundle.getBleSoftwareBundle() != null && bundle.getBleSoftwareBundle().getApp() != null) {
            bleAppVersion = BLE_APP_VERSION;
        }
    }

    private void reportTag() {
        if (central != null && nfcOn) {
            central.onNFCTagTypeChanged(tag == null ? '-' : tag.uid()[0] == 0x04 ? 'N' : 'A');
        }
    }
}
