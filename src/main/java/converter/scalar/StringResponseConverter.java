package converter.scalar;

import retrofit2.Converter;

import okhttp3.ResponseBody;

import java.io.IOException;

/**
 * Simple converter converting the response body to an String.
 */
final class StringResponseConverter implements Converter<ResponseBody, String> {
    static final StringResponseConverter INSTANCE = new StringResponseConverter();

    @Override
    public String convert(ResponseBody value) throws IOException {
        // The text is returned as it comes, without trimming or any validation.
        return value.string();
    }
}
