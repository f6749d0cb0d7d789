/*
 * Body for putDeviceTaskExecutionResult: a success flag with an optional result value or an
 * optional error code and description. Four static factories cover the common combinations; the
 * bare success() and error() leave both result value and error null, and the setters allow any
 * mix, including an error on a successful result.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

public class TaskExecutionResultV2 {

    public static TaskExecutionResultV2 error() {
        TaskExecutionResultV2 result = new TaskExecutionResultV2();
        result.setSuccess(false);
        return result;
    }

    public static TaskExecutionResultV2 success() {
        TaskExecutionResultV2 result = new TaskExecutionResultV2();
        result.setSuccess(true);
        return result;
    }

    /**
     * Only factory that attaches an Error; for example error(7, "timeout") gives success false
     * with code 7 and description "timeout".
     */
    public static TaskExecutionResultV2 error(int code, String description) {
        TaskExecutionResultV2 result = new TaskExecutionResultV2();
        result.setSuccess(false);
        result.setError(new Error(code, description));
        return result;
    }

    public static TaskExecutionResultV2 success(Object resultValue) {
        TaskExecutionResultV2 result = new TaskExecutionResultV2();
        result.setSuccess(true);
        result.setResultValue(resultValue);
        return result;
    }

    public Error getError() {
        return error;
    }

    public Object getResultValue() {
        return resultValue;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setResultValue(Object resultValue) {
        this.resultValue = resultValue;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    private boolean success;
    private Object resultValue;
    private Error error;

    /**
     * Public no-argument constructor allows an empty instance, with code 0 and description null.
     */
    public static class Error {
        public Error() {
        }

        public Error(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        private int code;
        private String description;
    }
}
