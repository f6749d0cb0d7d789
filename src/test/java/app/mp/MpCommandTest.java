/*
 * Checks MpCommand's framing of MP requests and answers, MpResponse's data and error cases, and
 * MpErrorException's handling of error 12. Each frame begins with a two-byte total length and a
 * type byte.
 */
package app.mp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import ch.evvarix.nfcapp.devcom.impl.MpOperations;
import org.junit.Test;

/** Encoding of MP requests into tunnel frames and decoding of the answers. */
public class MpCommandTest {

    /**
     * Rethrows any Throwable unchecked. The cast to E is erased, and the RuntimeException return
     * type lets a lambda write throw sneaky(...).
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneaky(Throwable t) throws E {
        throw (E) t;
    }

    @Test
    public void buildsCommandFrameWithLengthHeaderAndOpCode() {
        byte[] frame = MpCommand.buildCommand(MpOperations.GET_DATA, (byte) 0x12, (byte) 0x34);
        // The first two bytes give the total frame length, 8 here, header included.
        assertArrayEquals(new byte[] {0, 8, 1, 1, 0x31, MpOperations.GET_DATA.getOpCode(), 0x12, 0x34}, frame);
        assertEquals(0x11, MpCommand.encodeHeader(0));
        assertArrayEquals(new byte[] {0, 4, 0, 1}, MpCommand.buildInitCommand());
    }

    @Test
    public void parsesAnswerFrame() {
        byte[] answer = {0, 8, 3, 1, 0, 0x0A, 0x0B, 0x0C};
        assertSame(MpCommand.MP_ANSWER, MpCommand.fromFrame(answer));
        // Answer data follows a five-byte prefix: 8 - 5 = 3 bytes.
        assertArrayEquals(new byte[] {0x0A, 0x0B, 0x0C}, MpCommand.parseAnswer(answer).getData());
        // The status byte comes back unsigned: 0xF0 is 240, not -16.
        assertEquals(0xF0, MpCommand.readStatusCode(new byte[] {0, 5, 5, 1, (byte) 0xF0}));
        assertThrows(java.util.NoSuchElementException.class, () -> MpCommand.fromFrame(new byte[] {0, 4, 9, 1}));
    }

    @Test
    public void errorResponsesKeepTheirCodeThroughTransform() {
        MpResponse error = MpResponse.fromErrorCode(16);
        assertSame(error, error.transformData(d -> new byte[0]));
        assertThrows(IllegalStateException.class, error::getData);
        assertArrayEquals(new byte[] {2}, MpResponse.fromData(new byte[] {1}).transformData(d -> new byte[] {2}).getData());
    }

    @Test
    public void logoutErrorTwelveIsIgnoredOnlyForLogout() throws Exception {
        // Error 12 on LOGOUT becomes an empty response; on GET_DATA the same error is rethrown
        // with its message.
        MpResponse response = MpErrorException.invokeIgnoringLogoutError(MpOperations.LOGOUT, () -> {
            throw sneaky(MpErrorException.fromErrorCode(12));
        });
        assertEquals(0, response.getData().length);
        MpErrorException e = assertThrows(MpErrorException.class, () ->
                MpErrorException.invokeIgnoringLogoutError(MpOperations.GET_DATA, () -> {
                    throw sneaky(MpErrorException.fromErrorCode(12));
                }));
        assertEquals("MP protocol error. MP error code 12: Command not permitted", e.getMessage());
    }
}
