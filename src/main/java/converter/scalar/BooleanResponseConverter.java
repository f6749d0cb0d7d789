package converter.scalar;

import A4.f_2;

import okhttp3.ResponseBody;

/**
 * Simple converter converting the response body to a boolean.
 */
final class BooleanResponseConverter implements f_2<ResponseBody, Boolean> {
    static final BooleanResponseConverter INSTANCE = new BooleanResponseConverter();

    @Override
    public Boolean convert(ResponseBody value) {
        // Boolean.valueOf gives true only for "true" in any letter case; any other text, even
        // empty, gives false.
        return Boolean.valueOf(value.x());
    }
}
