package ch.evvarix.nfcapp.cloud.impl

import android.content.Context
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import ch.evvarix.nfcapp.application.AssistantApplication
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.ReportService
import ch.ergon.android.util.LogManager
import app.device.config.AppInstanceId

/**
 * Periodically performs a user sync in the background.
 */
class BackgroundUserSyncScheduler(workManager: WorkManager) : ConstrainedPeriodicWorkScheduler(
    workManager, BackgroundUserSyncWorker::class.java, "user-sync", 15L ) {

    /**
     * WorkManager instantiates this worker through its (Context, WorkerParameters) constructor.
     */
    class BackgroundUserSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

        override fun p(): Result =
            try {
                logger.debug("Performing scheduled user sync ${e()}")
                // Each run builds a new AppInstanceId to pass along.
                cloudRequestExecutor.acknowledgeRequest(AppInstanceId())
                logger.debug("Completed scheduled user sync ${e()}")
                Result.c()
            } catch (k: CloudException) {
                logger.exception(k, "User sync %s failed. ${e()}")
                Result.a()
            }

        /**
         * This requires the application to be an AssistantApplication; the cast throws otherwise.
         */
        private val cloudRequestExecutor: ReportService
            get() = (b() as AssistantApplication).getApplicationComponent().cloudRequestExecutor

        private val logger = LogManager.TagLogger(BackgroundUserSyncWorker::class.java)
    }
}
