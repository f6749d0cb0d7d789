package converter.scalar;

import retrofit2.Converter;

import okhttp3.ResponseBody;

import java.io.IOException;

/**
 * Simple converter converting the response body to an float.
 */
final class FloatResponseConverter implements Converter<ResponseBody, Float> {
    static final FloatResponseConverter INSTANCE = new FloatResponseConverter();

    @Override
    public Float convert(ResponseBody value) throws IOException {
        // Float.valueOf trims surrounding whitespace; empty or non-numeric text throws
        // NumberFormatException.
        return Float.valueOf(value.string());
    }
}
