/*
 * Immutable result of one upload attempt that pairs success or error with two separate decisions:
 * whether the upload goes on and whether the request is kept or deleted. The three values are
 * independent and unchecked, so any combination, including null, can be built.
 */
package ch.evvarix.nfcapp.cloud;

public class UploadOutcome {

    private final UploadStatus status;

    private final UploadContinuation continuation;

    private final RequestDisposition disposition;

    public UploadOutcome(UploadStatus status, UploadContinuation continuation, RequestDisposition disposition) {
        this.status = status;
        this.continuation = continuation;
        this.disposition = disposition;
    }

    public UploadContinuation getContinuation() {
        return continuation;
    }

    public RequestDisposition getDisposition() {
        return disposition;
    }

    public UploadStatus getStatus() {
        return status;
    }

    public enum UploadStatus {
        SUCCESS,
        ERROR
    }

    public enum UploadContinuation {
        CONTINUE_UPLOAD,
        ABORT_UPLOAD
    }

    public enum RequestDisposition {
        KEEP_REQUEST,
        DELETE_REQUEST
    }
}
