package converter.scalar;

import A4.f_2;

import okhttp3.ResponseBody;

/**
 * Simple converter converting the response body to an int.
 */
final class IntegerResponseConverter implements f_2<ResponseBody, Integer> {
    static final IntegerResponseConverter INSTANCE = new IntegerResponseConverter();

    @Override
    public Integer convert(ResponseBody value) {
        // Throws NumberFormatException for whitespace, non-digits or values outside the int range.
        return Integer.valueOf(value.x());
    }
}
