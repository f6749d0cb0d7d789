// Stand-in for an NFC device (no device can be had here): an Android NFC tag whose NfcA/IsoDep technology answers from a simulated device memory and MP model pool; it can also be placed on the BLE gateway stand-in.
package standin;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;
import at.cisc.gatewaycommunicationlibrary.acl.SimulatedGateway;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * A device behind an NFC tag with the NFC Forum type 2 memory layout. Page commands: READ (0x30,
 * page) answers 16 bytes, WRITE (0xA2, page, 4 bytes) answers ACK 0x0A. Frames starting with their
 * 2-byte length are MP tunnel frames: type 0x00 is the protocol query (answers the power state
 * code), type 0x01 an MP command (header byte, opcode, arguments); answers are
 * [length, type, 0x01, status, data...] with type 0x03 answer, 0x05 MP error, 0x06 tunnel error.
 */
public class SimulatedNfcDevice implements SimulatedGateway.Tag {

    public static final int PAGE_SIZE = 4;

    public static final byte OP_GET_DATA = 0x01;
    public static final byte OP_GET_NEXT_BLOCK = 0x02;
    public static final byte OP_SET_DATA = 0x03;
    public static final byte OP_SET_NEXT_BLOCK = 0x04;
    public static final byte OP_GET_SERIALNUMBER = 0x05;
    public static final byte OP_GET_FIRMWARE = 0x06;
    public static final byte OP_LOGIN = 0x07;
    public static final byte OP_LOGOUT = 0x08;

    private final byte[] uid;
    private final byte[] memory;
    private final Map<Integer, byte[]> modelPool = new HashMap<>();
    private final Map<Integer, int[]> modelsInEeprom = new HashMap<>();
    private final int[] blockStarts;
    private final int[] blockSizes;
    private byte[] serialNumber = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};
    private String firmware = "0102-0304";
    private int powerCode;
    private boolean tunnelLocked;
    private int transceivesUntilLost = -1;
    private boolean present = true;
    private int readModelId;
    private int readPosition;
    private int writeModelId;
    private ByteBuffer writeBuffer;

    /**
     * @param uid        tag UID; its first byte selects the channel (0x3F NfcA, 0x04 NXP)
     * @param firstBlockPage page where block 0 starts (7 or more, after the TLV area)
     * @param blockSizes length in bytes (CRC included, a multiple of 4) of each data block; the
     *                   blocks follow each other, the last one ends the memory (which has an even
     *                   number of pages)
     */
    public SimulatedNfcDevice(byte[] uid, int firstBlockPage, int... blockSizes) {
        this.uid = uid.clone();
        this.blockSizes = blockSizes.clone();
        this.blockStarts = new int[blockSizes.length];
        int pages = firstBlockPage + Arrays.stream(blockSizes).sum() / PAGE_SIZE;
        this.memory = new byte[pages * PAGE_SIZE];
        System.arraycopy(uid, 0, memory, 0, Math.min(uid.length, 9));
        // capability container: magic, version, data area size / 8, access
        memory[12] = (byte) 0xE1;
        memory[13] = 0x10;
        memory[14] = (byte) ((pages - 4) * PAGE_SIZE / 8);
        int tlv = 16;
        memory[tlv++] = 0x01; // lock control TLV
        memory[tlv++] = 0x03;
        tlv += 3;
        memory[tlv++] = (byte) 0xFD; // proprietary TLV: block count, (index, page) pairs
        memory[tlv++] = (byte) (1 + 2 * blockSizes.length);
        memory[tlv++] = (byte) blockSizes.length;
        int page = firstBlockPage;
        for (int i = 0; i < blockSizes.length; i++) {
            memory[tlv++] = (byte) i;
            memory[tlv++] = (byte) page;
            page += blockSizes[i] / PAGE_SIZE;
        }
        memory[tlv] = (byte) 0xFE;
        if (tlv >= firstBlockPage * PAGE_SIZE || pages % 2 != 0) {
            throw new IllegalArgumentException("blocks do not fit");
        }
        for (int i = 0, start = firstBlockPage * PAGE_SIZE; i < blockSizes.length; start += blockSizes[i++]) {
            blockStarts[i] = start;
            sealBlock(start, blockSizes[i]);
        }
    }

    /** Stores bytes in the memory as they are (the CRC is not updated). */
    public void poke(int address, int... bytes) {
        System.arraycopy(bytes(bytes), 0, memory, address, bytes.length);
    }

    public static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    public byte[] peek(int address, int length) {
        return Arrays.copyOfRange(memory, address, address + length);
    }

    /** Rewrites the CRC32 in the last 4 bytes of the block at [start, start + length). */
    public void sealBlock(int start, int length) {
        CRC32 crc = new CRC32();
        crc.update(memory, start, length - 4);
        ByteBuffer.wrap(memory, start + length - 4, 4).putInt((int) crc.getValue());
    }

    public void setPowerCode(int powerCode) {
        this.powerCode = powerCode;
    }

    public void setTunnelLocked(boolean tunnelLocked) {
        this.tunnelLocked = tunnelLocked;
    }

    public void setModelValue(int modelId, int... value) {
        modelPool.put(modelId, bytes(value));
    }

    public byte[] getModelValue(int modelId) {
        return modelValue(modelId).clone();
    }

    /**
     * The device keeps model value modelId in its EEPROM at address (length bytes), as it does for
     * a value stored both ways: MP reads answer from the EEPROM, and an MP write stores the value
     * there and updates the CRC of the block that holds it (the device's firmware does both).
     */
    public void keepModelInEeprom(int modelId, int address, int length) {
        modelsInEeprom.put(modelId, new int[] {address, length});
    }

    private byte[] modelValue(int modelId) {
        int[] location = modelsInEeprom.get(modelId);
        return location == null ? modelPool.get(modelId) : peek(location[0], location[1]);
    }

    private void storeModelValue(int modelId, byte[] value) {
        int[] location = modelsInEeprom.get(modelId);
        if (location == null) {
            modelPool.put(modelId, value);
            return;
        }
        System.arraycopy(value, 0, memory, location[0], value.length);
        for (int i = 0; i < blockStarts.length; i++) {
            if (location[0] >= blockStarts[i] && location[0] < blockStarts[i] + blockSizes[i]) {
                sealBlock(blockStarts[i], blockSizes[i]);
            }
        }
    }

    public void setSerialNumber(byte... serialNumber) {
        this.serialNumber = serialNumber.clone();
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    /** The tag is lost (taken away from the phone) after this many further commands. */
    public void loseTagAfter(int transceives) {
        this.transceivesUntilLost = transceives;
    }

    /** An intent as Android delivers it when this tag is discovered (held to the phone again after it was lost), offering NfcA. */
    public Intent discoveredIntent() {
        present = true;
        transceivesUntilLost = -1;
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[] {0x44, 0});
        return intent(new Tag(uid, new int[] {1}, new Bundle[] {nfcA}, 1, 1L, new Service()), 1);
    }

    /** An intent for this tag offering IsoDep (and NfcA). */
    public Intent discoveredIsoDepIntent() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[] {0x44, 0});
        Bundle isoDep = new Bundle();
        isoDep.putByteArray("histbytes", new byte[0]);
        return intent(new Tag(uid, new int[] {3, 1}, new Bundle[] {isoDep, nfcA}, 1, 1L, new Service()), 3);
    }

    private static Intent intent(Tag tag, int technology) {
        // Robolectric's shadow of the tag technologies' connect() does not reach the tag, so the
        // technology that connect() selects is marked connected here.
        tag.setConnectedTechnology(technology);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Override public byte[] uid() {
        return uid.clone();
    }

    /** The device placed on the gateway stand-in: its reader sends the same commands as the phone. */
    @Override public byte[] transceive(byte[] command) throws IOException {
        if (!reached()) throw new IOException("Tag was lost");
        return answer(command);
    }

    private synchronized boolean reached() {
        if (transceivesUntilLost == 0) {
            present = false;
        } else if (transceivesUntilLost > 0) {
            transceivesUntilLost--;
        }
        return present;
    }

    synchronized byte[] answer(byte[] command) {
        if (command.length >= 2 && command[0] == 0x30) {
            byte[] result = new byte[16];
            for (int i = 0; i < 16; i++) {
                result[i] = memory[((command[1] & 0xFF) * PAGE_SIZE + i) % memory.length];
            }
            return result;
        }
        if (command.length == 6 && command[0] == (byte) 0xA2 && (command[1] & 0xFF) >= 4
                && (command[1] & 0xFF) * PAGE_SIZE < memory.length) {
            System.arraycopy(command, 2, memory, (command[1] & 0xFF) * PAGE_SIZE, PAGE_SIZE);
            return new byte[] {0x0A};
        }
        if (command.length >= 4 && command[0] == 0 && (command[1] & 0xFF) == command.length) {
            if (command[2] == 0x00) {
                return new byte[] {0, 5, 0, 1, (byte) powerCode};
            }
            if (command[2] == 0x01 && command.length >= 6) {
                if (powerCode == 0 || tunnelLocked) {
                    return frame(0x06, 6);
                }
                return mpCommand(command[5], Arrays.copyOfRange(command, 6, command.length));
            }
            return frame(0x06, 4);
        }
        return new byte[] {0x00};
    }

    private byte[] mpCommand(byte opCode, byte[] args) {
        switch (opCode) {
            case OP_GET_SERIALNUMBER:
                return frame(0x03, 0, serialNumber);
            case OP_GET_FIRMWARE:
                return frame(0x03, 0, firmware.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
            case OP_LOGIN:
            case OP_LOGOUT:
                return frame(0x03, 0);
            case OP_GET_DATA: {
                readModelId = ByteBuffer.wrap(args).getShort() & 0xFFFF;
                readPosition = 0;
                return readChunk(4);
            }
            case OP_GET_NEXT_BLOCK:
                return readChunk(7);
            case OP_SET_DATA: {
                writeModelId = ByteBuffer.wrap(args).getShort() & 0xFFFF;
                byte[] value = modelValue(writeModelId);
                if (value == null) return frame(0x05, 15);
                writeBuffer = ByteBuffer.allocate(value.length);
                return storeChunk(Arrays.copyOfRange(args, 2, args.length));
            }
            case OP_SET_NEXT_BLOCK:
                if (writeBuffer == null) return frame(0x05, 17);
                return storeChunk(Arrays.copyOfRange(args, 1, args.length));
            default:
                return frame(0x05, 11);
        }
    }

    private byte[] readChunk(int size) {
        byte[] value = modelValue(readModelId);
        if (value == null) return frame(0x05, 15);
        int end = Math.min(value.length, readPosition + size);
        if (readPosition >= end) return frame(0x05, 17);
        byte[] chunk = Arrays.copyOfRange(value, readPosition, end);
        readPosition = end;
        return frame(0x03, 0, chunk);
    }

    private byte[] storeChunk(byte[] chunk) {
        if (chunk.length > writeBuffer.remaining()) return frame(0x05, 16);
        writeBuffer.put(chunk);
        if (!writeBuffer.hasRemaining()) {
            storeModelValue(writeModelId, writeBuffer.array());
            writeBuffer = null;
        }
        return frame(0x03, 0);
    }

    private static byte[] frame(int type, int status, byte... data) {
        ByteBuffer frame = ByteBuffer.allocate(5 + data.length);
        frame.putShort((short) (5 + data.length)).put((byte) type).put((byte) 1).put((byte) status).put(data);
        return frame.array();
    }

    /** The NFC service of the phone as the tag technologies reach it. */
    private class Service extends INfcTag.Stub {
        @Override public int connect(int handle, int technology) {
            return present ? 0 : -5;
        }

        @Override public int reconnect(int handle) {
            return 0;
        }

        @Override public int[] getTechList(int handle) {
            return new int[] {1};
        }

        @Override public boolean isNdef(int handle) {
            return false;
        }

        @Override public boolean isPresent(int handle) {
            return present;
        }

        @Override public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
            if (!reached()) {
                return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
            }
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer(data));
        }

        @Override public NdefMessage ndefRead(int handle) {
            return null;
        }

        @Override public int ndefWrite(int handle, NdefMessage msg) {
            return -1;
        }

        @Override public int ndefMakeReadOnly(int handle) {
            return -1;
        }

        @Override public boolean ndefIsWritable(int handle) {
            return false;
        }

        @Override public int formatNdef(int handle, byte[] key) {
            return -1;
        }

        @Override public Tag rediscover(int handle) {
            return null;
        }

        @Override public int setTimeout(int technology, int timeout) {
            return 0;
        }

        @Override public int getTimeout(int technology) {
            return 1000;
        }

        @Override public void resetTimeouts() {
        }

        @Override public boolean canMakeReadOnly(int ndefType) {
            return false;
        }

        @Override public int getMaxTransceiveLength(int technology) {
            return 253;
        }

        @Override public boolean getExtendedLengthApdusSupported() {
            return false;
        }

        @Override public boolean isTagUpToDate(long cookie) {
            return true;
        }
    }
}
