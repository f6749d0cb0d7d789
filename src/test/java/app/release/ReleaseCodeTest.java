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

    private static ReleaseCode code(String content) {
        return new ReleaseCode(content + ";" + ReleaseCode.checksum(content));
    }

    @Test
    public void aCodeUnlocksItsModulesUntilItExpires() {
        ReleaseCode valid = code("Service;Service access;ElevatedAccess,Calibration;2999-12-31");
        assertEquals(ReleaseCode.ValidationState.OK, valid.validationState());
        assertTrue(valid.modules().contains("ElevatedAccess"));
        assertEquals(valid, ReleaseCode.FROM_TEXT.apply(ReleaseCode.TO_TEXT.apply(valid)));

        ReleaseCode expired = code("Service;Service access;ElevatedAccess;2020-01-31");
        assertEquals(ReleaseCode.ValidationState.EXPIRED, expired.validationState());
        assertFalse(expired.isValid());
    }

    @Test
    public void mistypedOrMalformedCodesAreRefused() {
        String content = "Service;Service access;ElevatedAccess;";
        String mistyped = content.replace("Elevated", "Elevatd") + ";" + ReleaseCode.checksum(content);
        assertEquals(ReleaseCode.ValidationState.INVALID_CHECKSUM, new ReleaseCode(mistyped).validationState());
        assertEquals(ReleaseCode.ValidationState.INVALID_FORMAT, new ReleaseCode("ABCD-1234").validationState());
        assertEquals(ReleaseCode.ValidationState.INVALID_FORMAT, code("Service;x;;").validationState());
    }
}
