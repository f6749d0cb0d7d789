package converter.scalar;

import A4.f_2;

import okhttp3.ResponseBody;

/**
 * Simple converter converting the response body to an short.
 */
final class ShortResponseConverter implements f_2<ResponseBody, Short> {
    static final ShortResponseConverter INSTANCE = new ShortResponseConverter();

    @Override
    public Short convert(ResponseBody value) {
        // Throws NumberFormatException unless the text is a decimal integer from -32768 to 32767.
        return Short.valueOf(value.x());
    }
}
