package converter.scalar;

import retrofit2.Converter;

import okhttp3.ResponseBody;

import java.io.IOException;

/**
 * Simple converter converting the response body to an long.
 */
final class LongResponseConverter implements Converter<ResponseBody, Long> {
    static final LongResponseConverter INSTANCE = new LongResponseConverter();

    @Override
    public Long convert(ResponseBody value) throws IOException {
        // Throws NumberFormatException for whitespace, non-digits or values outside the long
        // range.
        return Long.valueOf(value.string());
    }
}
