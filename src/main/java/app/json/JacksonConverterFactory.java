package app.json;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Retrofit converter factory that maps HTTP bodies to and from Java types with one shared Jackson
 * ObjectMapper. For each type Retrofit asks about, it builds a JavaType from the mapper's type
 * factory. It then creates an ObjectWriter for request bodies or an ObjectReader for response
 * bodies and wraps it in the matching converter.
 */
public final class JacksonConverterFactory extends Converter.Factory {
    private final ObjectMapper mapper;

    private JacksonConverterFactory(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * Rejects a null mapper here, so the failure shows when the factory is created rather than on
     * the first request.
     */
    public static JacksonConverterFactory create(ObjectMapper objectMapper) {
        if (objectMapper == null) {
            throw new NullPointerException("mapper == null");
        } else {
            return new JacksonConverterFactory(objectMapper);
        }
    }

    public Converter<?, RequestBody> requestBodyConverter(Type t, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The annotations and the Retrofit argument are ignored. Every type gets a converter, so this
        // never returns null.
        JavaType type = this.mapper.getTypeFactory().constructType(t);
        ObjectWriter writer = this.mapper.writerFor(type);
        return new JacksonRequestBodyConverter<>(writer);
    }

    /**
     * The annotations are ignored on this side too, and every type gets a reader-backed converter.
     */
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        JavaType javaType = this.mapper.getTypeFactory().constructType(type);
        ObjectReader reader = this.mapper.readerFor(javaType);
        return new JacksonResponseBodyConverter<>(reader);
    }
}
