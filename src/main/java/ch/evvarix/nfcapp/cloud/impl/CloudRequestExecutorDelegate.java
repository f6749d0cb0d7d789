/*
 * Persists cloud requests, uploads them through per-type CloudRequestPolicy handlers and reports
 * progress on an Otto bus. New requests go through processRequests, which picks the most specific
 * handler, lets it prune stored requests, saves the new request and then tries to send. Uploads
 * run on the shared executor: performUpload walks every handler in list order and sends the
 * sendable stored requests via sendRequest. It then folds the results into a sync status and a
 * choice to restart or cancel the background scheduler. uploadFuture, guarded by the instance
 * lock, keeps scheduleUpload from queuing a second pending upload.
 */
package ch.evvarix.nfcapp.cloud.impl;

import app.cloud.store.CloudRequestRepository;
import app.connection.CloudEventLoggingSettings;
import app.device.config.AppInstanceId;
import status.WriteStatus;
import app.versioncheck.SupportStatus;
import app.versioncheck.VersionCheckCallParameters;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudException;
import ch.evvarix.nfcapp.cloud.CloudHttpException;
import ch.evvarix.nfcapp.cloud.CloudInitializer;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestPolicy;
import ch.evvarix.nfcapp.cloud.HttpCloudException;
import ch.evvarix.nfcapp.cloud.ReportDescriptor;
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest;
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest;
import ch.evvarix.nfcapp.ui.activities.StatusItem;
import ch.ergon.android.util.LogManager.TagLogger;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.io.File;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class CloudRequestExecutorDelegate<T extends CloudRequest> {
    private static final TagLogger LOG = new TagLogger(CloudRequestExecutorDelegate.class);

    /**
     * Immutable copy of the constructor list; its order is the order performUpload uploads in, and
     * findHandler scans all of it for every request.
     */
    private final List<CloudRequestPolicy> requestHandlers;
    private final CloudConnectorFactory cloudConnector;

    private final ExecutorService executor;
    private final com.squareup.otto.Bus statusNotifier;
    private final CloudRequestRepository requestDao;
    private final CloudInitializer networkMonitor;
    private final BackgroundUploadScheduler uploadScheduler;
    private final AssistantEventLogEventHandler eventLogHandler;

    /**
     * Last upload submitted through scheduleUpload; read and written only while holding this
     * instance's lock.
     */
    private Future<?> uploadFuture;

    public CloudRequestExecutorDelegate(com.squareup.otto.Bus statusNotifier, CloudInitializer networkMonitor, List<CloudRequestPolicy<T>> requestHandlers, CloudRequestRepository requestDao, CloudConnectorFactory cloudConnector, ExecutorService executor, BackgroundUploadScheduler uploadScheduler, AssistantEventLogEventHandler eventLogHandler) {
        this.statusNotifier = statusNotifier;
        this.networkMonitor = networkMonitor;
        this.requestHandlers = ImmutableList.copyOf(requestHandlers);
        this.requestDao = requestDao;
        this.cloudConnector = cloudConnector;
        this.executor = executor;
        this.uploadScheduler = uploadScheduler;
        this.eventLogHandler = eventLogHandler;
    }

    /**
     * Declaration order is the severity order used by worst, NOTHING_UPLOADED < COMPLETE < ERROR,
     * so COMPLETE.worst(ERROR) and ERROR.worst(NOTHING_UPLOADED) both give ERROR.
     */
    enum UploadOutcome {
        NOTHING_UPLOADED,
        COMPLETE,
        ERROR;

        // Returns the more severe of the two outcomes.
        public UploadOutcome worst(UploadOutcome other) {
            return ordinal() > other.ordinal() ? this : other;
        }
    }

    /**
     * Logs the count and hands the array to processRequests, which stores each request before any
     * upload is attempted.
     */
    @androidx.annotation.VisibleForTesting
    void handleRequests(CloudRequest[] cloudRequests) {
        LOG.debug("Handling %d CloudRequests.", cloudRequests.length);
        processRequests((T[]) cloudRequests);
    }
    /**
     * Uploads right away only when the network is ready and at least one handler is not
     * suppressed; otherwise the background scheduler is restarted, so the stored requests are
     * tried again later.
     */
    @androidx.annotation.VisibleForTesting
    void sendPersistedCloudRequests() {
        if (networkMonitor.isReady() && FluentIterable.from(requestHandlers).anyMatch(CloudRequestExecutorDelegate::isNotSuppressed)) {
            scheduleUpload();
        } else {
            uploadScheduler.restart();
        }
    }
    @androidx.annotation.VisibleForTesting
    void onNetworkAvailable() {
        LOG.debug("CloudRequest upload on network available.");
        sendPersistedCloudRequests();
    }
    /**
     * Runs on the calling thread and lets any CloudException from fetchUser reach the caller,
     * unlike updateCloudUserOnExecutor, which goes through updateUserNow and only logs it.
     */
    @androidx.annotation.VisibleForTesting
    void updateCloudUser(AppInstanceId appInstanceId) {
        cloudConnector.fetchUser(appInstanceId);
    }

    @androidx.annotation.VisibleForTesting
    void updateCloudUserOnExecutor(AppInstanceId appInstanceId) {
        executor.submit(() -> updateUser(appInstanceId));
    }
    private void updateUser(AppInstanceId appInstanceId) {
        updateUserNow(appInstanceId);
    }
    /**
     * The returned Future is dropped, so the caller neither waits for the status update nor sees
     * its exceptions.
     */
    @androidx.annotation.VisibleForTesting
    void updateCloudStatusOnExecutor() {
        executor.submit(cloudConnector::updateCloudStatus);
    }

    /**
     * Blocking upload for callers that must wait. If no handler needs immediate handling, it only
     * restarts the scheduler. Otherwise it joins a pending scheduled upload, or submits
     * performUpload itself and waits on it.
     */
    @androidx.annotation.VisibleForTesting
    void uploadEvents() {
        if (!FluentIterable.from(requestHandlers).anyMatch(CloudRequestPolicy::requiresImmediateHandling)) {
            LOG.debug("Not uploading events because upload is currently suppressed");
            uploadScheduler.restart();
            return;
        }

        // Copied under the lock and waited on outside it, so scheduleUpload is not blocked while
        // this thread waits.
        Future<?> submitFuture;
        synchronized (this) {
            submitFuture = this.uploadFuture;
        }
        try {
            if (submitFuture != null && !submitFuture.isDone()) {
                LOG.info("Upload is ongoing or scheduled. Waiting until done.");
                submitFuture.get();
            } else {
                LOG.info("Scheduling upload and waiting until done.");
                // This upload is not stored in uploadFuture, so scheduleUpload does not see it as
                // pending.
                executor.submit(CloudRequestExecutorDelegate.this::performUpload).get();
            }
        } catch (InterruptedException | ExecutionException e) {
            LOG.warn("Error while waiting for upload to complete: %s", e);
        }
    }
    @androidx.annotation.VisibleForTesting
    SupportStatus checkAppSupportStatus(VersionCheckCallParameters params) {
        return cloudConnector.checkVersion(params);
    }
    /**
     * The version and report calls go straight to the connector on the caller's thread and pass
     * its results and exceptions through unchanged.
     */
    @androidx.annotation.VisibleForTesting
    File generateCommissioningReport(CommissioningGenerateReportRequest reportInfo) {
        return cloudConnector.generateCommissioningReport(reportInfo);
    }
    @androidx.annotation.VisibleForTesting
    String generateZalveNix(GenerateReportRequest reportInfo) {
        return cloudConnector.generateReport(reportInfo);
    }
    @androidx.annotation.VisibleForTesting
    List<ReportDescriptor> getReportsList(GetReportsListRequest reportInfo) {
        return cloudConnector.listReports(reportInfo);
    }
    @androidx.annotation.VisibleForTesting
    File loadReport(LoadReportRequest reportInfo) {
        return cloudConnector.loadReport(reportInfo);
    }

    /**
     * Coalesces upload requests: while a submitted upload is still pending or running, further
     * calls do nothing, so at most one upload from this path is queued at a time.
     */
    private synchronized void scheduleUpload() {
        if (uploadFuture == null || uploadFuture.isDone()) {
            uploadFuture = executor.submit(this::performUpload);
        }
    }
    /**
     * Deletes the deletable requests of the handler's type and, if the handler has a retry limit, reduces the DB size.
     * Called before saving a request.
     *
     * @param handler for requests that will receive a new persistent cloud request
     */
    private void deleteFireAndForget(CloudRequestPolicy handler) {
        
        // The same loaded list feeds both the deletable filter and reduceDbSize, so reduceDbSize
        // subtracts the deletable count itself to estimate what remains.
        List<T> requests = loadRequests(handler.getRequestType());
        FluentIterable<T> deletable = FluentIterable.from(requests).filter(handler.getIsDeletable());
        
        if (deletable.size() > 0) {
            LOG.debug("Deleting %d requests for fireAndForgetRequestsStrategy.", deletable.size());
        }

        CloudEventLoggingSettings deleteEventLog = CloudEventLoggingSettings.Companion.fromContextString("cleanup");
        for(T request: deletable) {
            
            requestDao.saveWithLogging(request, deleteEventLog);
        }

        if(handler.hasRetryLimit()) {
            reduceDbSize(requests, deletable.size(), handler);
        }
    }

    /**
     * Example: 130 stored, 10 deletable and a limit of 100 give numRemaining 120 and numToDelete
     * 20, so the 40 requests that sort first under the handler's comparator are passed on. At
     * exactly the limit, numToDelete is 0 and the 20 slack requests are still taken.
     */
    private void reduceDbSize(List<T> requests, int numDeleted, CloudRequestPolicy handler) {
        int numRemaining = requests.size() - numDeleted;
        int numToDelete = numRemaining - handler.getMaxRetries();

        if(numToDelete >= 0) {
            // Delete 20 requests more than needed as slack.
            int nSlop = 20;
            // leastOf picks from the whole loaded list, deletable requests included, and returns
            // fewer when the list is shorter than asked.
            List<T> sortedRequests = Ordering.from((Comparator<CloudRequest>) handler.getComparator()).leastOf(requests, numToDelete + nSlop);
            LOG.debug("Deleting %d oldest requests to reduce DB size.", sortedRequests.size());

            CloudEventLoggingSettings deleteEventLog = CloudEventLoggingSettings.Companion.fromContextString("reduceSize");
            sortedRequests.forEach (request -> requestDao.saveWithLogging(request, deleteEventLog));
        }
    }

    /**
     * Chooses the most specific matching handler: a later handler replaces the current one only
     * when its type is a subtype of the current type. For a request of type B extends A, the B
     * handler therefore wins in either list order. Returns null when no type matches.
     */
    private CloudRequestPolicy findHandler(CloudRequest cloudRequest) {
        CloudRequestPolicy handler = null;
        for (CloudRequestPolicy requestHandler : requestHandlers) {
            Class requestType = requestHandler.getRequestType();
            if (requestType.isInstance(cloudRequest) && (handler == null || handler.getRequestType().isAssignableFrom(requestType))) {
                handler = requestHandler;
            }
        }
        return handler;
    }

    /**
     * Each request is saved only after its handler's cleanup, so the new request is never among
     * the requests being pruned; one send attempt follows the whole array.
     */
    private void processRequests(T[] cloudRequests) {
        for (T cloudRequest : cloudRequests) {
            deleteFireAndForget(findHandler(cloudRequest));
            requestDao.save(cloudRequest);
        }

        sendPersistedCloudRequests();

        // Without network the requests stay stored, and a RELOAD_FROM_DATABASE status is posted
        // instead.
        if (!networkMonitor.isReady()) {
            statusNotifier.post(new StatusItem(WriteStatus.RELOAD_FROM_DATABASE));
        }
    }

    private static boolean isNotSuppressed(CloudRequestPolicy cloudRequestPolicy) {
        return cloudRequestPolicy.requiresImmediateHandling();
    }

    /**
     * Requests are loaded for the user the connector has stored. An OutOfMemoryError from a
     * too-large result is logged to the event log and turned into an empty list, so callers then
     * see nothing to send or prune.
     */
    private List<T> loadRequests(Class<T> requestType) {
        CloudUser cloudUser = cloudConnector.getStoredUser();
        try {
            return requestDao.findForUser(cloudUser, requestType);
        } catch (OutOfMemoryError e) {
            eventLogHandler.logEventException(AssistantEventLogEntry.EventId.RUNTIME_ERROR, e);
            LOG.error("Error loading Cloud Request. Too many request in DB. '%s'", e.getMessage());
            return Lists.newArrayList();
        }
    }

    /**
     * Restarting the scheduler first keeps a later retry scheduled while this upload runs; it is
     * cancelled at the end only if no handler reported an error.
     */
    private void performUpload() {
        LOG.debug("Performing data upload.");
        uploadScheduler.restart();

        UploadOutcome retryableOutcome = UploadOutcome.NOTHING_UPLOADED;
        UploadOutcome overallOutcome = UploadOutcome.NOTHING_UPLOADED;
        for (CloudRequestPolicy cloudRequestPolicy : requestHandlers) {
            UploadOutcome outcome = uploadRequests(cloudRequestPolicy);
            overallOutcome = overallOutcome.worst(outcome);
            if (cloudRequestPolicy.isRetryable()) {
                retryableOutcome = retryableOutcome.worst(outcome);
            }
        }

        // Only retryable handlers decide the posted sync status, while every handler decides the
        // scheduler: a retryable handler at COMPLETE and a non-retryable one at ERROR give
        // SYNC_SUCCESS yet restart the scheduler.
        if (retryableOutcome == UploadOutcome.ERROR) {
            statusNotifier.post(new StatusItem(WriteStatus.SYNC_ERROR));
        } else {
            statusNotifier.post(new StatusItem(WriteStatus.SYNC_SUCCESS));
        }

        if (overallOutcome == UploadOutcome.ERROR) {
            uploadScheduler.restart();
        } else {
            uploadScheduler.cancel();
        }
    }

    /**
     * Returns ERROR if any request failed in any batch, even when others succeeded; COMPLETE if at
     * least one was sent and none failed; else NOTHING_UPLOADED. Suppressed handlers return
     * NOTHING_UPLOADED without loading anything.
     */
    private UploadOutcome uploadRequests(CloudRequestPolicy handler) {
        // Running totals across all batches of this handler, so the per-batch log below reports
        // cumulative counts.
        int totalSent = 0;
        int totalFailed = 0;

        if (!handler.requiresImmediateHandling()) {
            LOG.debug("Not uploading events for class %s because upload is currently suppressed", handler.getRequestType());
            return UploadOutcome.NOTHING_UPLOADED;
        }

        // The handler splits the loaded requests into batches; each batch is filtered to its
        // sendable requests and sent in order.
        List<List<T>> allRequests = handler.batch(loadRequests(handler.getRequestType()));
        for (List<T> someRequests : allRequests) {
            FluentIterable<T> batch;
            batch = FluentIterable.from(someRequests).filter(handler.getIsSendable());

            if (someRequests.size() > 0) {
                LOG.debug("Recovered %d requests ready to send from database (of total %d).", batch.size(), someRequests.size());
            }

            // SYNCING carries the sendable count of the current batch, posted before each send of
            // a retryable handler, not the number still left.
            int eventsToSend = batch.size();
            try {
                
                for (T event : batch) {
                    if (handler.isRetryable()) {
                        statusNotifier.post(new StatusItem(WriteStatus.SYNCING, eventsToSend));
                    }

                    ch.evvarix.nfcapp.cloud.UploadOutcome uploadResult = sendRequest(event, handler);

                    // Any result other than SUCCESS counts as a failure and is logged with the
                    // request's error message and payload, noting deletion or abort as the result
                    // says.
                    if (ch.evvarix.nfcapp.cloud.UploadOutcome.UploadStatus.SUCCESS.equals(uploadResult.getStatus())) {
                        ++totalSent;
                    } else {
                        String errorMessage = String.format(Locale.US, "Cloud request was not sent successfully. Error: '%s'. Payload: '%s'. " +
                                        (ch.evvarix.nfcapp.cloud.UploadOutcome.RequestDisposition.DELETE_REQUEST.equals(uploadResult.getDisposition()) ? "Deleting the request." : "") +
                                        (ch.evvarix.nfcapp.cloud.UploadOutcome.UploadContinuation.ABORT_UPLOAD.equals(uploadResult.getContinuation()) ? "Aborting the upload. " : ""), event.getErrorMessage(),
                                event.getCloudRequestPayload());
                        LOG.error(errorMessage);
                        ++totalFailed;
                    }

                    // On DELETE_REQUEST the request goes to saveWithLogging, with the error
                    // logging context when the status is ERROR and default logging otherwise; this
                    // happens apart from the success and failure counting.
                    if(ch.evvarix.nfcapp.cloud.UploadOutcome.RequestDisposition.DELETE_REQUEST.equals(uploadResult.getDisposition())) {
                        CloudEventLoggingSettings settings = ch.evvarix.nfcapp.cloud.UploadOutcome.UploadStatus.ERROR.equals(uploadResult.getStatus()) ?
                                CloudEventLoggingSettings.Companion.fromContextString("error") :
                                CloudEventLoggingSettings.Companion.enabled();
                        
                        requestDao.saveWithLogging(event, settings);
                    }

                    if (ch.evvarix.nfcapp.cloud.UploadOutcome.UploadContinuation.ABORT_UPLOAD.equals(uploadResult.getContinuation())) { // skip the remaining requests of this batch
                        break;
                    }
                }
                if (totalSent + totalFailed > 0) {
                    LOG.debug("Sent %d events successfully, %d failed.", totalSent, totalFailed);
                }
            } catch (Exception e) {
                // An exception ends only the current batch; the loop goes on with the next batch
                // and keeps the counts already made.
                LOG.exception(e, "Sending of events failed.");
            }
        }

        if (totalFailed > 0) {
            return UploadOutcome.ERROR;
        } else if (totalSent > 0) {
            return UploadOutcome.COMPLETE;
        } else {
            return UploadOutcome.NOTHING_UPLOADED;
        }
    }

    /**
     * Runs on the executor: a CloudException from fetchUser is logged and dropped, while other
     * exceptions end up in the discarded Future.
     */
    private void updateUserNow(AppInstanceId appInstanceId) {
        try {
            cloudConnector.fetchUser(appInstanceId);
        } catch (CloudException e) {
            
            LOG.warn("Error on user update: %s", e);
        }
    }

    /**
     * The retry count is always incremented and the request saved, whatever the outcome. The
     * handler then derives the ch.evvarix.nfcapp.cloud.UploadOutcome from the stored state.
     */
    private ch.evvarix.nfcapp.cloud.UploadOutcome sendRequest(T request, CloudRequestPolicy<T> handler) {
        try {
            request.setSendTimestamp(new Date().getTime());
            ((ch.evvarix.nfcapp.cloud.CloudHandler<T>) handler.getHandler()).handle(request);
            request.setEventState(CloudRequest.EventState.SENT);
        } catch (CloudHttpException e) {
            //handle no Authentication
            LOG.exception(e, "Cloud upload not successful, authentication failed. Correlation ID: '%s'", request.getCorrelationId());
            // The status code may be absent here; the stored HTTP error code is then left as it
            // was.
            if (e.getStatusCode() != null) {
                request.setHttpErrorCode(e.getStatusCode());
            }
            request.setEventState(CloudRequest.EventState.AUTHENTICATION_ERROR);
        } catch (HttpCloudException e) {
            //handle http errors
            LOG.exception(e, "Cloud upload not successful, http error: %s. Correlation ID: '%s'", e.getStatusCode(), request.getCorrelationId());
            request.setEventState(CloudRequest.EventState.HTTP_ERROR);
            request.setHttpErrorCode(e.getStatusCode());
            request.setErrorMessage(e.getMessage());
        } catch (CloudException e) {
            //handle other errors
            LOG.exception(e, "Cloud upload not successful. Correlation ID: '%s'", request.getCorrelationId());
            // CloudException is caught last, so the two more specific cases above take precedence.
            // Anything that is not a CloudException skips the save below and reaches the catch in
            // uploadRequests.
            request.setEventState(CloudRequest.EventState.ERROR);
            request.setErrorMessage(e.getMessage());
        }
        // Every CloudException path reaches this point, so a successful send increments the retry
        // count too.
        request.incrementRetryCount();

        requestDao.save(request);
        return handler.createAction(request);
    }

}
