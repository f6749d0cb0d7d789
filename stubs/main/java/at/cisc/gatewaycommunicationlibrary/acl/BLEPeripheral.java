// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): a gateway found over Bluetooth LE.
package at.cisc.gatewaycommunicationlibrary.acl;

import android.bluetooth.BluetoothDevice;

import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException;
import at.cisc.gatewaycommunicationlibrary.acl.exception.ConverterException;
import at.cisc.gatewaycommunicationlibrary.acl.exception.NFCChipException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A gateway (converter) as a scan found it, with the name it advertised then. Its NFC calls work
 * on the tag in the gateway's field with the NFC Forum type 2 commands (READ 0x30 answers 4 pages,
 * WRITE 0xA2 writes one) and pass MP tunnel frames as they are; addresses of EEPROM and data
 * blocks count 4-byte pages. Without a connection every call fails with
 * {@link BLECommunicationException}, without a tag in the field with {@link NFCChipException}.
 */
public class BLEPeripheral {
    private static final int PAGE_SIZE = 4;
    private static final byte[] PROTOCOL_QUERY = {0, 4, 0, 1};
    /** Code of the NFC chip for an EEPROM without the data version (no proprietary TLV). */
    private static final int EEPROM_UNINITIALIZED = 0x17;

    private final BluetoothDevice peripheral;
    private final SimulatedGateway gateway;
    private final Metadata metadata;
    private String name;

    public BLEPeripheral(BluetoothDevice peripheral, SimulatedGateway gateway) {
        this.peripheral = peripheral;
        this.gateway = gateway;
        this.name = gateway.getName();
        this.metadata = new Metadata(gateway);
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

    /** The gateway keeps the name; it refuses an empty one (a Bluetooth name has at least one character). */
    public void writeGatewayName(String name) throws ConverterException {
        try {
            gateway.requireConnection();
        } catch (BLECommunicationException e) {
            throw new ConverterException(e.getMessage());
        }
        if (name == null || name.isEmpty()) {
            throw new ConverterException("Gateway refused an empty name");
        }
        gateway.writeName(name);
    }

    public void enableNFC() throws BLECommunicationException {
        gateway.switchNfc(true);
    }

    public void disableNFC() throws BLECommunicationException {
        gateway.switchNfc(false);
    }

    public byte[] requestNFCTagUUID() throws IOException {
        return gateway.tagUid();
    }

    public void updateGatewaySoftware(GatewaySoftwareBundle bundle) throws BLECommunicationException {
        gateway.install(bundle);
    }

    public byte[] readEeprom(short startPage, short length) throws IOException {
        return read(startPage * PAGE_SIZE, length);
    }

    public void writeEeprom(List<WriteBlock> blocks) throws IOException {
        for (WriteBlock block : blocks) {
            write(block.getIndex(), block.getData());
        }
    }

    public byte[] readDataBlock(short address, short length) throws IOException {
        return read(address * PAGE_SIZE, length);
    }

    public void writeDataBlocks(List<WriteBlock> blocks) throws IOException {
        writeEeprom(blocks);
    }

    /**
     * The device data version as TLVs (type, length, value): 0x01 the NFC protocol version the
     * device answers, 0x02 the header version, 0x03 the data version (3 bytes), 0x04 the start
     * address and 0x05 the length of data block 0 (2 bytes each); numbers low byte first. Block 0
     * comes from the proprietary TLV (0xFD: count, then index and page of each block) and starts
     * with the version header; it runs to the next block or the end of the data area.
     */
    public byte[] readDDVFromEEPROM() throws IOException {
        int end = 16 + (read(12, PAGE_SIZE)[2] & 0xFF) * 8;
        byte[] tlvs = read(16, 64);
        int start = -1;
        List<Integer> blockStarts = new ArrayList<>();
        for (int i = 0; i + 1 < tlvs.length && tlvs[i] != (byte) 0xFE; i += 2 + (tlvs[i + 1] & 0xFF)) {
            for (int entry = i + 3; tlvs[i] == (byte) 0xFD && entry + 1 < i + 2 + (tlvs[i + 1] & 0xFF); entry += 2) {
                blockStarts.add((tlvs[entry + 1] & 0xFF) * PAGE_SIZE);
                start = tlvs[entry] == 0 ? blockStarts.get(blockStarts.size() - 1) : start;
            }
        }
        int next = end;
        for (int blockStart : blockStarts) {
            next = blockStart > start && blockStart < next ? blockStart : next;
        }
        if (start < 0) {
            throw new NFCChipException("EEPROM holds no device data version", EEPROM_UNINITIALIZED);
        }
        byte[] header = read(start, 4);
        int length = next - start;
        return new byte[] {1, 1, protocolQuery(), 2, 1, header[0], 3, 3, header[3], header[2], header[1],
                4, 2, (byte) start, (byte) (start >> 8), 5, 2, (byte) length, (byte) (length >> 8)};
    }

    public void initializeNfcCommunication() throws IOException {
        protocolQuery();
    }

    /**
     * TLVs: 0x10 the protocol query result (a TLV 0x06 with the device's power code), 0x11 the
     * tunnel state (0 open, 1 locked, 2 offline, 3 unknown) and, when open, 0x12 the answer to the
     * probe command (the serial number).
     */
    public byte[] testMpTunnelState(byte[] probeCommand) throws IOException {
        byte power = protocolQuery();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        result.write(new byte[] {0x10, 3, 0x06, 1, power});
        int state = 2;
        byte[] serial = null;
        if (power != 0) {
            byte[] answer = gateway.transceive(probeCommand);
            state = answer[2] == 0x03 ? 0 : answer[2] == 0x06 ? 1 : 3;
            serial = state == 0 ? Arrays.copyOfRange(answer, 5, answer.length) : null;
        }
        result.write(new byte[] {0x11, 1, (byte) state});
        if (serial != null) {
            result.write(0x12);
            result.write(serial.length);
            result.write(serial);
        }
        return result.toByteArray();
    }

    /** Sends each MP tunnel frame and answers the data of each MP answer; any other answer fails the call. */
    public List<byte[]> invokeMPCommands(List<byte[]> commands, short maxTunnelCmdSize) throws IOException {
        List<byte[]> answers = new ArrayList<>();
        for (byte[] command : commands) {
            if (command.length > maxTunnelCmdSize) {
                throw new BLECommunicationException("MP command of " + command.length + " bytes exceeds the tunnel limit " + maxTunnelCmdSize);
            }
            byte[] answer = gateway.transceive(command);
            if (answer.length < 5 || answer[2] != 0x03) {
                throw new BLECommunicationException(String.format("MP command %d of %d failed (frame type 0x%02X, status %d)",
                        answers.size() + 1, commands.size(), answer.length > 2 ? answer[2] : 0, answer.length > 4 ? answer[4] : 0));
            }
            answers.add(Arrays.copyOfRange(answer, 5, answer.length));
        }
        return answers;
    }

    private byte protocolQuery() throws IOException {
        byte[] answer = gateway.transceive(PROTOCOL_QUERY);
        if (answer.length != 5) {
            throw new BLECommunicationException("Invalid answer to the NFC protocol query");
        }
        return answer[4];
    }

    private byte[] read(int address, int length) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int page = address / PAGE_SIZE; bytes.size() < address % PAGE_SIZE + length; page += 4) {
            bytes.write(gateway.transceive(new byte[] {0x30, (byte) page}));
        }
        return Arrays.copyOfRange(bytes.toByteArray(), address % PAGE_SIZE, address % PAGE_SIZE + length);
    }

    private void write(int page, byte[] data) throws IOException {
        for (int i = 0; i < data.length; i += PAGE_SIZE) {
            byte[] command = new byte[2 + PAGE_SIZE];
            command[0] = (byte) 0xA2;
            command[1] = (byte) (page + i / PAGE_SIZE);
            System.arraycopy(data, i, command, 2, Math.min(PAGE_SIZE, data.length - i));
            byte[] answer = gateway.transceive(command);
            if (answer.length != 1 || answer[0] != 0x0A) {
                throw new NFCChipException("Write of page " + (page + i / PAGE_SIZE) + " not acknowledged", answer.length > 0 ? answer[0] : 0);
            }
        }
    }
}
