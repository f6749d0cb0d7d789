package operation;

/**
 * Holder of the listener that an operation run off the calling thread reports to.
 */
public final class AsyncOperation {
    private AsyncOperation() {
    }

    /**
     * Told when the operation starts, then either that it was cancelled or its result.
     */
    public abstract static class ResultListener<T> {
        public void onStarted() {
        }

        public void onCancelled() {
        }

        public abstract void onResult(OperationResult<T> result);
    }
}
