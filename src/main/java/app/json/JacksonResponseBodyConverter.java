package app.json;

import A4.f_2;

import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import okhttp3.ResponseBody;

final class JacksonResponseBodyConverter<T> implements f_2<ResponseBody, T> {
    private final ObjectReader reader;

    JacksonResponseBodyConverter(ObjectReader reader) {
        this.reader = reader;
    }

    public T convert(ResponseBody value) throws IOException {
        // The body is closed in finally, so it is released even when parsing throws.
        try {
            return this.reader.readValue(value.c());
        } finally {
            value.close();
        }
    }
}
