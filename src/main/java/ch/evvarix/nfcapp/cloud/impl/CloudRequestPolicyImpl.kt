package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudHandler
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudRequest.EventState
import ch.evvarix.nfcapp.cloud.CloudRequestPolicy
import ch.evvarix.nfcapp.cloud.RetryStatusCodes
import ch.evvarix.nfcapp.cloud.UploadOutcome
import ch.evvarix.nfcapp.cloud.UploadOutcome.RequestDisposition
import ch.evvarix.nfcapp.cloud.UploadOutcome.UploadContinuation
import ch.evvarix.nfcapp.cloud.UploadOutcome.UploadStatus
import com.google.common.base.Predicate

/**
 * How queued cloud requests are uploaded: through the handler, right away; a sent request leaves
 * the queue, a request the cloud rejects for good (an HTTP status not in
 * [RetryStatusCodes.retryCodes]) leaves it as failed; a retryable status, a failed login or a
 * lost connection keep it for the next upload (the latter two stop the current upload).
 */
class CloudRequestPolicyImpl(
        private val requestEventLogger: CloudRequestEventLogger,
        private val handler: CloudHandler<CloudRequest>
) : CloudRequestPolicy<CloudRequest> {

    override val requestType: Class<CloudRequest> = CloudRequest::class.java

    override fun getIsSendable(): Predicate<CloudRequest> = Predicate { it?.eventState != EventState.SENT }

    override fun getIsDeletable(): Predicate<CloudRequest> = Predicate { it?.eventState == EventState.SENT }

    override fun createAction(request: CloudRequest): UploadOutcome {
        requestEventLogger.logCloudUpload(request)
        return when (request.eventState) {
            EventState.SENT -> UploadOutcome(UploadStatus.SUCCESS, UploadContinuation.CONTINUE_UPLOAD, RequestDisposition.DELETE_REQUEST)
            EventState.HTTP_ERROR ->
                if (request.httpErrorCode in RetryStatusCodes.retryCodes) {
                    UploadOutcome(UploadStatus.ERROR, UploadContinuation.CONTINUE_UPLOAD, RequestDisposition.KEEP_REQUEST)
                } else {
                    UploadOutcome(UploadStatus.ERROR, UploadContinuation.CONTINUE_UPLOAD, RequestDisposition.DELETE_REQUEST)
                }
            else -> UploadOutcome(UploadStatus.ERROR, UploadContinuation.ABORT_UPLOAD, RequestDisposition.KEEP_REQUEST)
        }
    }

    override fun requiresImmediateHandling() = true

    override fun getHandler(): CloudHandler<*> = handler

    override fun isRetryable(): Boolean = true
}
