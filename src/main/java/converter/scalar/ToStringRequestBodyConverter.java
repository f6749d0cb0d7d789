package converter.scalar;

import retrofit2.Converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Simple converter converting the object to string and creating a request body out of it.
 */
final class ToStringRequestBodyConverter<T> implements Converter<T, RequestBody> {
    static final ToStringRequestBodyConverter<Object> INSTANCE = new ToStringRequestBodyConverter<>();

    private static final MediaType MEDIA_TYPE = MediaType.get("text/plain; charset=UTF-8");

    private ToStringRequestBodyConverter() {
    }

    @Override
    public RequestBody convert(T value) {
        // String.valueOf turns a null value into the text "null", so a null argument still
        // produces a body instead of failing.
        return RequestBody.create(MEDIA_TYPE, String.valueOf(value));
    }
}
