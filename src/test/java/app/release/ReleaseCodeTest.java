/*
 * Tests ReleaseCode parsing of semicolon-separated text. Modules are comma-separated in the third
 * field, and the expiry date is written as year-month-day. A well-formed code with a non-matching
 * checksum parses fully but is not accepted, and it survives a round trip through TO_TEXT and
 * FROM_TEXT unchanged.
 */
package app.release;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReleaseCodeTest {

    @Test
    public void aWellFormedCodeIsReadButNotAccepted() {
        ReleaseCode code = new ReleaseCode("Service;Service access;ElevatedAccess,Calibration;2999-12-31;0123ABCD");
        assertTrue(code.modules().contains("Calibration"));
        assertTrue(code.hasExpiryDate());
        assertEquals(ReleaseCode.ValidationState.INVALID_CHECKSUM, code.validationState());
        assertFalse(code.isValid());
        // Converting to text and back must give an equal code, which fails if any parsed field is
        // lost in the conversion.
        assertEquals(code, ReleaseCode.FROM_TEXT.apply(ReleaseCode.TO_TEXT.apply(code)));
    }

    @Test
    public void malformedCodesAreRefusedAsSuch() {
        assertEquals(ReleaseCode.ValidationState.INVALID_FORMAT, new ReleaseCode("ABCD-1234").validationState());
        // The module and date fields are empty here.
        assertEquals(ReleaseCode.ValidationState.INVALID_FORMAT, new ReleaseCode("Service;x;;;0123ABCD").validationState());
        // The date uses dots in day-month-year order, which the format rejects.
        assertEquals(ReleaseCode.ValidationState.INVALID_FORMAT, new ReleaseCode("Service;x;A;31.12.2999;0123ABCD").validationState());
    }
}
