package converter.scalar;

import retrofit2.Converter;

import okhttp3.ResponseBody;

import java.io.IOException;

/**
 * Simple converter converting the response body to an short.
 */
final class ShortResponseConverter implements Converter<ResponseBody, Short> {
    static final ShortResponseConverter INSTANCE = new ShortResponseConverter();

    @Override
    public Short convert(ResponseBody value) throws IOException {
        // Throws NumberFormatException unless the text is a decimal integer from -32768 to 32767.
        return Short.valueOf(value.string());
    }
}
