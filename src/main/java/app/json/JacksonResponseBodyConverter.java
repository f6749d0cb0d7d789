package app.json;

import retrofit2.Converter;

import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Parses a response body, read as a character stream, into the type its ObjectReader was built
 * for.
 */
final class JacksonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final ObjectReader reader;

    JacksonResponseBodyConverter(ObjectReader reader) {
        this.reader = reader;
    }

    public T convert(ResponseBody value) throws IOException {
        try {
            return this.reader.readValue(value.charStream());
        } finally {
            // Closes the body even when parsing throws, so it is released on both paths.
            value.close();
        }
    }
}
