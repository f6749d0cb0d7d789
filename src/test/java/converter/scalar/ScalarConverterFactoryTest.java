/*
 * Tests a Retrofit converter factory built by ScalarConverterFactory.create(). read gets a
 * response converter for a class and passes it a plain-text body. The tests check parsed primitive
 * and boxed values, the exceptions for bodies that do not parse, and null for types the factory
 * does not handle.
 */
package converter.scalar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.lang.annotation.Annotation;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.Converter;

public class ScalarConverterFactoryTest {
    private final ScalarConverterFactory factory = ScalarConverterFactory.create();

    private Object read(Class<?> type, String body) throws IOException {
        // No Retrofit instance is passed, only an empty annotation array.
        Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, new Annotation[0], null);
        return converter.convert(ResponseBody.create(body, MediaType.get("text/plain")));
    }

    @Test
    public void readsPrimitiveAndBoxedBodies() throws IOException {
        assertEquals(42, read(int.class, "42"));
        assertEquals(true, read(Boolean.class, "true"));
        assertEquals('x', read(char.class, "x"));
    }

    @Test
    public void rejectsBodiesThatDoNotParse() {
        // "4 2" contains a space, so parsing it as an integer throws NumberFormatException, not
        // IOException.
        assertThrows(NumberFormatException.class, () -> read(Integer.class, "4 2"));
        // A two-character body cannot become one Character, and it is rejected with IOException.
        assertThrows(IOException.class, () -> read(Character.class, "xy"));
    }

    @Test
    public void unsupportedTypesGetNoConverter() {
        // In Retrofit, null means this factory declines the type, so another factory can handle
        // it.
        assertNull(factory.responseBodyConverter(Object.class, new Annotation[0], null));
        assertNull(factory.requestBodyConverter(StringBuilder.class, new Annotation[0], new Annotation[0], null));
    }
}
