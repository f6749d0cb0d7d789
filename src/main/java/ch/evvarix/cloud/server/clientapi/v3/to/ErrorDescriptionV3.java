/*
 * Error detail with an optional field name, an optional parameter name, an optional numeric code
 * and a message. The factories fill at most one of field or param, so a single description never
 * names both. toString lists only the parts that are set.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class ErrorDescriptionV3 {

    private String field;
    private String param;
    /**
     * Boxed so that null means no code; toString then leaves it out.
     */
    private Integer code;
    private String message;
    
    ErrorDescriptionV3() {
    }
    
    private ErrorDescriptionV3(String field, String param, Integer code, String message) {
        this.field = field;
        this.param = param;
        this.code = code;
        this.message = message;
    }
    
    public static ErrorDescriptionV3 forField(String field, Integer code, String message) {
        return new ErrorDescriptionV3(field, null, code, message);
    }
    
    public static ErrorDescriptionV3 forParam(String param, Integer code, String message) {
        return new ErrorDescriptionV3(null, param, code, message);
    }
    
    /**
     * Takes a primitive int that is boxed into the code, so a description built here always has a
     * code; forField and forParam accept a null code.
     */
    public static ErrorDescriptionV3 withCode(int code, String message) {
        return new ErrorDescriptionV3(null, null, code, message);
    }

    public static ErrorDescriptionV3 withMessage(String message) {
        return new ErrorDescriptionV3(null, null, null, message);
    }
    
    public Integer getCode() {
        return code;
    }

    public String getField() {
        return field;
    }
    
    public String getMessage() {
        return message;
    }
    
    public String getParam() {
        return param;
    }

    /**
     * Appends each present part followed by ", " and always ends with the message, for example
     * forField("name", 3, "bad") gives "(field: name, code: 3, message: bad)" and withMessage("x")
     * gives "(message: x)".
     */
    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer("(");
        if (field != null) {
            buffer.append("field: ").append(field).append(", ");
        }

        if (param != null) {
            buffer.append("param: ").append(param).append(", ");
        }

        if (code != null) {
            buffer.append("code: ").append(code).append(", ");
        }

        buffer.append("message: ").append(message).append(')');
        return buffer.toString();
    }
    
}
