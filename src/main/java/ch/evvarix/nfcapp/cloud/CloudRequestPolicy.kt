package ch.evvarix.nfcapp.cloud

import com.google.common.base.Predicate
import java.util.Comparator

/**
 * Policy interface describing how to handle cloud requests.
 *
 * Implementations define type, handler selection, send/delete predicates,
 * batching, retry limits, comparator and creation hooks.
 */
interface CloudRequestPolicy<T : CloudRequest> {
    /**
     * May be null, so callers must handle a policy without a request class.
     */
    val requestType: Class<T>?

    /**
     * Predicate indicating whether the request should be sent to the cloud.
     */
    fun getIsSendable(): Predicate<T>

    /**
     * Predicate used to decide whether the request should be deleted after processing.
     */
    fun getIsDeletable(): Predicate<T>

    /**
     * Comparator used to order requests of this type during processing.
     * By default, requests are ordered by their timestamps in ascending order.
     *
     * @return A comparator specific to the request type.
     */
    fun getComparator(): Comparator<T> = Comparator { x: T, y: T -> x.timestamp.compareTo(y.timestamp) }

    /**
     * Strategy for grouping operations for further processing in the cloud.
     * By default, the whole queue forms a single group.
     */
    fun batch(requestQueue: List<CloudRequest>): List<List<CloudRequest>> = listOf(requestQueue)

    /**
     * Creates an [UploadOutcome] for the given request.
     *
     * @return An upload outcome instance.
     */
    fun createAction(request: T): UploadOutcome

    /**
     * Indicates whether a retry limit is set for the request type this policy deals with.
     *
     * @return `true` if [getMaxRetries] is not `-1`; `false` otherwise.
     */
    fun hasRetryLimit(): Boolean = getMaxRetries() != -1

    /**
     * Indicates whether a created upload outcome should be handled directly after creation
     * or deferred to a later point within the processing flow.
     *
     * @return `true` if the outcome must be handled immediately after creation; `false` otherwise.
     */
    fun requiresImmediateHandling() = false

    /**
     * Returns the handler responsible for processing cloud requests.
     */
    fun getHandler(): CloudHandler<*>

    /**
     * Indicates whether the cloud requests created by this policy are retryable.
     *
     * @return `false` by default.
     */
    fun isRetryable(): Boolean = false

    /**
     * Returns the maximum number of retries allowed for this policy.
     *
     * A value of `-1` means no retry limit is in place.
     *
     * @return The maximum number of retries.
     */
    fun getMaxRetries(): Int = -1

    /**
     * An empty companion lets extension functions and factories be declared as
     * CloudRequestPolicy.Companion members.
     */
    companion object
}
