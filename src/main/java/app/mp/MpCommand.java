package app.mp;

import ch.evvarix.nfcapp.devcom.impl.MpOperation;
import ch.ergon.android.util.ByteUtils;
import ch.ergon.android.util.LogManager.TagLogger;

import java.nio.ByteBuffer;
import java.util.NoSuchElementException;

/**
 * List of Command codes and their code for MP protocol.
 */
public enum MpCommand {
	/**
	 * MP Protocol command.
	 */
	MP_COMMAND(0x1),

	/**
	 * Request the latest MP Answer.
	 */
	GET_LAST_MP_ANSWER(0x2),

	/**
	 * MP Protocol answer.
	 */
	MP_ANSWER(0x3),

	/**
	 * Delayed MP answer.
	 */
	MP_ANSWER_DELAYED(0x4),

	/**
	 * MP answer error.
	 */
	MP_ANSWER_ERROR(0x5),

	/**
	 * Protocol error.
	 */
	PROTOCOL_ERROR(0x6);

	private static final TagLogger LOG = new TagLogger(MpCommand.class);

	private final int code;

	private MpCommand(final int code) {
		this.code = code;
	}

	/**
	 * Encodes the argument count into the header byte.
	 *
	 * @param i
	 * 		the number of arguments
	 * @return returns the encoded header
	 */
	public static byte encodeHeader(final int i) {
		// The upper nibble is the argument count plus one and the lower nibble is always 1. For
		// example, 0 args gives 0x11 and 2 args gives 0x31. From 15 args the count overflows the
		// byte, so 15 gives 0x01.
		return (byte) ((((i + 1) << 4) | 1));
	}

	/**
	 * Parses the MP answer.
	 *
	 * @param bytes
	 * 		the byte array with status code, payload length and the byte array from the nfc tag
	 * @return the parsed MPResponse object
	 */
	public static MpResponse parseAnswer(final byte[] bytes) {

		final byte[] result;
		final ByteBuffer bb = ByteBuffer.wrap(bytes);

		// The leading short is the total frame length and the answer starts at offset 5, so a
		// length of 9 copies bytes 5 to 8. A length below 5 throws NegativeArraySizeException.
		result = new byte[(int) bb.getShort() - 5];
		bb.position(5);
		bb.get(result);
		LOG.debug("Extracted mp answer bytes: %s", ByteUtils.encodeHex(result));

		return MpResponse.fromData(result);
	}

	/**
	 * Read status code.
	 *
	 * @param data
	 * 		the data
	 * @return the int
	 */
	public static int readStatusCode(final byte data[]) {
		return ByteUtils.unsignedByteValue(data[4]);
	}

	/**
	 * Read payload length.
	 *
	 * @param data
	 * 		data from the tag answer
	 * @return the payload length
	 */
	public static int readPayloadLength(final byte data[]) {

		final ByteBuffer bb = ByteBuffer.wrap(data);
		bb.position(3);
		// Reads a signed big-endian short from offsets 3 and 4. Values above 0x7FFF come back
		// negative.
		return bb.getShort();
	}

	/**
	 * Finds the command with the corresponding code.
	 *
	 * @param code
	 * 		the code of the Command
	 * @return the matching command
	 */
	public static MpCommand fromCode(int code) {
		for (MpCommand cmd : values()) {
			if (cmd.code == code) {
				return cmd;
			}
		}
		throw new NoSuchElementException("Not able to find EvvarixNfcCommandV1 for " + code + ".");
	}


	/**
	 * Builds a command from the MP operation and arguments
	 *
	 * @param operation
	 * 		the MP operation
	 * @param arguments
	 * 		the byte arguments for the command an empty array if there are none
	 * @return the created command as byte array
	 */
	public static byte[] buildCommand(MpOperation operation, byte... arguments) {

		// The message length needs to be declared as short here!
		final short messageSize = (short) (arguments.length + 6);
		// Frame layout is the length short, the MP_COMMAND code, 0x01, the header, the opcode,
		// then the arguments. Two arguments give 8 bytes: 00 08 01 01 31 op a1 a2.
		final ByteBuffer bb = ByteBuffer.allocate(messageSize);
		bb.putShort(messageSize);
		bb.put(MP_COMMAND.getCode());
		bb.put((byte) 0x01);
		bb.put(MpCommand.encodeHeader(arguments.length));
		bb.put(operation.getOpCode());

		for (byte c : arguments) {
			bb.put(c);
		}

		return bb.array();
	}

	/**
	 * Builds the initial command.
	 *
	 * @return the byte[]
	 */
	public static byte[] buildInitCommand() {
		// A fixed 4-byte frame: 00 04 00 01.
		final ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putShort((short) 4);
		bb.put((byte) 0x00);
		bb.put((byte) 0x1);
		return bb.array();
	}

	/**
	 * Parse the correct MpCommand from the given frame.
	 *
	 * @param bytes
	 * 		the byte frame
	 * @return MpCommand which belongs to the given frame.
	 */
	public static MpCommand fromFrame(byte[] bytes) {
		// The frame byte is signed, so values from 0x80 become negative and end in
		// NoSuchElementException.
		return MpCommand.fromCode(bytes[2]);
	}

	/**
	 * Gets the code.
	 *
	 * @return the code
	 */
	public byte getCode() {
		return (byte) this.code;
	}
}
