package converter.scalar;

import retrofit2.Converter;
import retrofit2.Retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converter factory for the scalar types {@link String}, {@link Boolean}, {@link Byte}, {@link Character}, {@link Double},
 * {@link Float}, {@link Integer}, {@link Long} and {@link Short}, so when the response or request body is of such a scalar type you don't
 * have to care about the conversion.
 */
@SuppressWarnings("unused")
public final class ScalarConverterFactory extends Converter.Factory {
    /**
     * Instances are made only through create().
     */
    private ScalarConverterFactory() {
    }

    /**
     * Creates an instance of this factory.
     *
     * @return {@link ScalarConverterFactory}.
     */
    public static ScalarConverterFactory create() {
        return new ScalarConverterFactory();
    }

    /**
     * Every supported request type, boxed or primitive, shares the single toString converter; any
     * other type yields null.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type,
            Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit
    ) {
        // Types are compared by identity, so subclasses and parameterized types never match;
        // primitives and their boxes are listed separately because either may be declared.
        if (type == String.class
                || type == boolean.class
                || type == Boolean.class
                || type == byte.class
                || type == Byte.class
                || type == char.class
                || type == Character.class
                || type == double.class
                || type == Double.class
                || type == float.class
                || type == Float.class
                || type == int.class
                || type == Integer.class
                || type == long.class
                || type == Long.class
                || type == short.class
                || type == Short.class) {
            return ToStringRequestBodyConverter.INSTANCE;
        }
        return null;
    }

    /**
     * Mirrors the request side, but each boxed and primitive pair gets its own parser; a primitive
     * result is still returned boxed.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) return StringResponseConverter.INSTANCE;
        if (type == Boolean.class || type == boolean.class) return BooleanResponseConverter.INSTANCE;
        if (type == Byte.class || type == byte.class) return ByteResponseConverter.INSTANCE;
        if (type == Character.class || type == char.class) return CharacterResponseConverter.INSTANCE;
        if (type == Double.class || type == double.class) return DoubleResponseConverter.INSTANCE;
        if (type == Float.class || type == float.class) return FloatResponseConverter.INSTANCE;
        if (type == Integer.class || type == int.class) return IntegerResponseConverter.INSTANCE;
        if (type == Long.class || type == long.class) return LongResponseConverter.INSTANCE;
        if (type == Short.class || type == short.class) return ShortResponseConverter.INSTANCE;
        // Any type not listed above yields null.
        return null;
    }
}
