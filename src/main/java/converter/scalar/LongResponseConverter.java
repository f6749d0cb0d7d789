package converter.scalar;

import A4.f_2;

import okhttp3.ResponseBody;

/**
 * Simple converter converting the response body to an long.
 */
final class LongResponseConverter implements f_2<ResponseBody, Long> {
    static final LongResponseConverter INSTANCE = new LongResponseConverter();

    @Override
    public Long convert(ResponseBody value) {
        // Throws NumberFormatException for whitespace, non-digits or values outside the long
        // range.
        return Long.valueOf(value.x());
    }
}
