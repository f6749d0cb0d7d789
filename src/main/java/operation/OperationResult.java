/*
 * Wraps an operation's outcome as a value or an exception. The private constructor leaves the two
 * factories as the only way to build one, and failure always leaves the value null.
 */
package operation;

/**
 * The outcome of an asynchronous operation: the value it produced, or the exception it ended with.
 */
public final class OperationResult<T> {
    private final T resultValue;
    private final Exception exception;

    private OperationResult(T resultValue, Exception exception) {
        this.resultValue = resultValue;
        this.exception = exception;
    }

    public static <T> OperationResult<T> success(T resultValue) {
        return new OperationResult<>(resultValue, null);
    }

    public static <T> OperationResult<T> failure(Exception exception) {
        return new OperationResult<>(null, exception);
    }

    public T getResultValue() {
        return resultValue;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Success is judged by the exception alone, so success(null) still counts as a success.
     */
    public boolean isSuccess() {
        return exception == null;
    }

    public boolean hasException() {
        return exception != null;
    }
}
