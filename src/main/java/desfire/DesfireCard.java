package desfire;

import app.device.config.ProtocolVersion;
import app.mp.NfcTag;

import ch.ergon.android.util.LogManager;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Desfire functionality
 */
public final class DesfireCard {
    private static final LogManager.TagLogger LOG = new LogManager.TagLogger(DesfireCard.class);

    private static final byte[] HEADER_A = new byte[] { (byte) 0xE0, (byte) 0xEE };
    private static final byte[] HEADER_B = new byte[] { 0x00, 0x08, 0x00 };
    // application id sent with the select application command
    private static final byte[] AUTH_DATA = new byte[] { (byte) 0xFF, (byte) 0xEA, 0x42 };
    private final NfcTag transport;

    /**
     * Creates a card part of desfire.
     *
     * @param transport the used transport to communicate to the card
     */
    public DesfireCard(NfcTag transport) {
        this.transport = transport;
    }

    /**
     * Splits the bytes into given in size partitions.
     *
     * @param bytes the data to partition
     * @param partitionSize the max size per partition. If bytes length < size of partition, only one partition is created.
     * @return the bytes split into partitions
     */
    public static byte[][] split(byte[] bytes, int partitionSize) {
        // Partition count is ceil(length / partitionSize), e.g. 100 bytes at size 47 gives 3
        // partitions; empty input gives none. partitionSize must be positive.
        byte[][] blocks = new byte[(int) Math.ceil((double) bytes.length / (double) partitionSize)][];
        for (int block = 0; block < blocks.length; block++) {
            // Only the last partition may be shorter: 100 bytes at size 47 split into 47, 47 and
            // 6.
            byte[] partition = new byte[Math.min(bytes.length - (block * partitionSize), partitionSize)];
            System.arraycopy(bytes, block * partitionSize, partition, 0, partition.length);
            blocks[block] = partition;
        }

        return blocks;
    }

    /**
     * Little-endian, low byte first: 55 becomes {0x37, 0x00, 0x00}. Bits above 24 are dropped.
     */
    private byte[] toThreeBytes(int value) {
        return new byte[] {
            (byte) value, (byte) (value >> 8),
            (byte) (value >> 16)
        };
    }

    /**
     * Reads 47 bytes of the given file starting at the given offset.
     *
     * @param fileNumber file number
     * @param offset file offset for read
     * @return byte array
     * @throws IOException IOException
     */
    private byte[] readData(byte fileNumber, int offset) throws IOException {
        // Layout: code, file number, 3-byte offset, then the 3-byte length 47.
        ApduResponse res = transmit(
                ApduCommand.builder((byte) 0xBD)
                        .appendByte(fileNumber)
                        .appendBytes(toThreeBytes(offset))
                        .appendBytes(toThreeBytes(47))
                        .build());

        if (!res.isSuccessful()) {
            // The status is concatenated as a signed decimal byte, so values of 0x80 and above
            // print as negative numbers.
            throw new IOException("apdu error: " + res.getStatus());
        }

        // readAll copies exactly 47 bytes from this, so a shorter reply makes that copy throw.
        return res.getData();
    }

    private ApduResponse transmit(ApduCommand command) {
        byte[] response = transport.transceive(command.toBytes());

        return ApduResponse.parse(response);
    }

    private void writeChunk(byte fileNumber, byte[] data, int offset) throws IOException {
        ApduResponse res = transmit(
                ApduCommand.builder((byte) 0x3d)
                        .appendByte(fileNumber)
                        .appendBytes(toThreeBytes(offset))
                        .appendBytes(toThreeBytes(data.length))
                        .appendBytes(data)
                        .build());

        if (!res.isSuccessful()) {
            throw new IOException("apdu error: " + res.getStatus());
        }
    }

    /**
     * @return true if connected
     */
    public boolean isConnected() {
        return transport.isConnected();
    }

    /**
     * Reads the data area of the card in chunks of 47 bytes.
     *
     * @return the bytes
     * @throws IOException when an error occurs
     */
    public byte[] readAll() throws IOException {
        try {
            byte[] data = new byte[2048];

            // Offsets 8, 55, ..., 1982 give 43 reads filling data[0..2020]; the last 27 bytes stay
            // zero. File bytes 0 to 7 are left to readValue.
            for (int offset = 8; offset < 2001; offset += 47) {
                System.arraycopy(readData((byte) 0x01, offset), 0, data, offset - 8, 47);
            }

            return data;
        } catch (IOException e) {
            // The error is logged and rethrown, so callers still see the failure.
            LOG.error("error reading from desfire card", e);
            throw e;
        }
    }

    /**
     * Reads the revision and programming values from the card.
     *
     * @return the parsed ProtocolVersion
     * @throws IOException when an error occurs
     */
    public ProtocolVersion readValue() throws IOException {
        try {
            byte[] value = new byte[8];
            byte[] data = readData((byte) 0x01, 0);
            System.arraycopy(data, 0, value, 0, 8);
            // ByteBuffer defaults to big-endian, so both values are read from file bytes 0 to 3
            // and 4 to 7.
            ByteBuffer buffer = ByteBuffer.wrap(data);
            return new ProtocolVersion(2, buffer.getInt(0), buffer.getInt(4));
        } catch (IOException e) {
            LOG.error("error reading from desfire card", e);
            throw e;
        }
    }

    /**
     * Returns false on failure instead of throwing.
     */
    public boolean selectApplication() {
        ApduResponse response = transmit(
                ApduCommand.builder((byte) 0x5a)
                        .appendBytes(AUTH_DATA)
                        .build());

        return response.isSuccessful();
    }

    /**
     * Writes the data onto the card. If an error occurs it is logged and thrown.
     *
     * @param data the data to write
     * @throws IOException when a chunk is not written
     */
    public void writeAll(byte[] data) throws IOException {
        try {
            // Chunk i goes to file offset 8 + 47 * i, matching readAll, so bytes 0 to 7 are never
            // written.
            byte[][] partitions = split(data, 47);
            byte[] chunk;
            int length = partitions.length;

            int offset = 8;
            for (int i = 0; i < length; i++) {
                chunk = partitions[i];
                writeChunk((byte) 0x01, chunk, offset);
                offset = offset + 47;
            }
        } catch (IOException e) {
            // Chunks already written stay on the card.
            LOG.error("error writing to desfire card", e);
            throw e;
        }
    }
}
