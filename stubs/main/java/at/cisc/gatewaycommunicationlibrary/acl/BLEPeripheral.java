// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): a gateway found over Bluetooth LE.
package at.cisc.gatewaycommunicationlibrary.acl;

import android.bluetooth.BluetoothDevice;

import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException;
import at.cisc.gatewaycommunicationlibrary.acl.exception.ConverterException;

import java.util.List;

/**
 * A gateway (converter) that reaches the NFC tag of a device. Without a Bluetooth link on the JVM,
 * every call that would go to the gateway fails with {@link BLECommunicationException}.
 */
public class BLEPeripheral {
    private final BluetoothDevice peripheral;
    private String name;
    private final Metadata metadata;

    public BLEPeripheral(BluetoothDevice peripheral, String name, Metadata metadata) {
        this.peripheral = peripheral;
        this.name = name;
        this.metadata = metadata;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public BluetoothDevice getPeripheral() {
        return peripheral;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void writeGatewayName(String name) throws ConverterException {
        throw new ConverterException("Gateway " + this.name + " is not connected");
    }

    private BLECommunicationException notConnected() {
        return new BLECommunicationException("Gateway " + name + " is not connected");
    }

    public void enableNFC() throws BLECommunicationException {
        throw notConnected();
    }

    public void disableNFC() throws BLECommunicationException {
        throw notConnected();
    }

    public byte[] requestNFCTagUUID() throws BLECommunicationException {
        throw notConnected();
    }

    public void updateGatewaySoftware(GatewaySoftwareBundle bundle) throws BLECommunicationException {
        throw notConnected();
    }

    public byte[] readEeprom(short startPage, short length) throws BLECommunicationException {
        throw notConnected();
    }

    public void writeEeprom(List<WriteBlock> blocks) throws BLECommunicationException {
        throw notConnected();
    }

    public byte[] readDataBlock(short address, short length) throws BLECommunicationException {
        throw notConnected();
    }

    public void writeDataBlocks(List<WriteBlock> blocks) throws BLECommunicationException {
        throw notConnected();
    }

    public byte[] readDDVFromEEPROM() throws BLECommunicationException {
        throw notConnected();
    }

    public void initializeNfcCommunication() throws BLECommunicationException {
        throw notConnected();
    }

    public byte[] testMpTunnelState(byte[] probeCommand) throws BLECommunicationException {
        throw notConnected();
    }

    public List<byte[]> invokeMPCommands(List<byte[]> commands, short maxTunnelCmdSize) throws BLECommunicationException {
        throw notConnected();
    }
}
