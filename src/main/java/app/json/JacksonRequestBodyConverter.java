package app.json;

import retrofit2.Converter;

import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Serializes a value to JSON bytes with an ObjectWriter bound to one type, then wraps the bytes in
 * a request body labelled JSON with UTF-8.
 */
final class JacksonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    private final ObjectWriter writer;

    JacksonRequestBodyConverter(ObjectWriter writer) {
        this.writer = writer;
    }

    public RequestBody convert(T t) throws IOException {
        // The whole value is serialized into memory before the body is created.
        byte[] data = this.writer.writeValueAsBytes(t);
        return RequestBody.create(MEDIA_TYPE, data);
    }
}
