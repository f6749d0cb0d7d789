package converter.scalar;

import A4.f_2;

import okhttp3.ResponseBody;

/**
 * Simple converter converting the response body to an float.
 */
final class FloatResponseConverter implements f_2<ResponseBody, Float> {
    static final FloatResponseConverter INSTANCE = new FloatResponseConverter();

    @Override
    public Float convert(ResponseBody value) {
        // Float.valueOf trims surrounding whitespace; empty or non-numeric text throws
        // NumberFormatException.
        return Float.valueOf(value.x());
    }
}
