package converter.scalar;

import A4.f_2;

import okhttp3.ResponseBody;

/**
 * Simple converter converting the response body to an byte.
 */
final class ByteResponseConverter implements f_2<ResponseBody, Byte> {
    static final ByteResponseConverter INSTANCE = new ByteResponseConverter();

    @Override
    public Byte convert(ResponseBody value) {
        // Throws NumberFormatException unless the text is a decimal integer from -128 to 127.
        return Byte.valueOf(value.x());
    }
}
