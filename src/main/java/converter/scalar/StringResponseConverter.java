package converter.scalar;

import A4.f_2;

import okhttp3.ResponseBody;

/**
 * Simple converter converting the response body to an String.
 */
final class StringResponseConverter implements f_2<ResponseBody, String> {
    static final StringResponseConverter INSTANCE = new StringResponseConverter();

    @Override
    public String convert(ResponseBody value) {
        // The text is returned as it comes, without trimming or any validation.
        return value.x();
    }
}
