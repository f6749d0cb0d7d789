package converter.scalar;

import A4.f_2;

import okhttp3.ResponseBody;

/**
 * Simple converter converting the response body to an double.
 */
final class DoubleResponseConverter implements f_2<ResponseBody, Double> {
    static final DoubleResponseConverter INSTANCE = new DoubleResponseConverter();

    @Override
    public Double convert(ResponseBody value) {
        // Double.valueOf trims surrounding whitespace; empty or non-numeric text throws
        // NumberFormatException.
        return Double.valueOf(value.x());
    }
}
