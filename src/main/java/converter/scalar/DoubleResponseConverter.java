package converter.scalar;

import retrofit2.Converter;

import okhttp3.ResponseBody;

import java.io.IOException;

/**
 * Simple converter converting the response body to an double.
 */
final class DoubleResponseConverter implements Converter<ResponseBody, Double> {
    static final DoubleResponseConverter INSTANCE = new DoubleResponseConverter();

    @Override
    public Double convert(ResponseBody value) throws IOException {
        // Double.valueOf trims surrounding whitespace; empty or non-numeric text throws
        // NumberFormatException.
        return Double.valueOf(value.string());
    }
}
