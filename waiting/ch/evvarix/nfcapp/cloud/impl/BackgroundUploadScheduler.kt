package ch.evvarix.nfcapp.cloud.impl

import android.content.Context
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import ch.evvarix.nfcapp.application.AssistantApplication
import ch.evvarix.nfcapp.cloud.ReportService
import ch.ergon.android.util.LogManager

/**
 * Periodically starts a background data upload to cloud.
 */
class BackgroundUploadScheduler(private val workManager: WorkManager) : WorkScheduler(
    workManager,
    BackgroundUploadWorker::class.java,
    "data-upload",
    15L) {

    /**
     * This scheduler extends WorkScheduler directly rather than ConstrainedPeriodicWorkScheduler.
     * WorkManager instantiates the worker through this constructor.
     */
    class BackgroundUploadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

        /**
         * Nothing is caught here, so an exception from disconnect propagates; every normal return
         * yields the same result.
         */
        override fun p(): Result {
            logger.debug("Performing scheduled background upload ${e()}")
            cloudRequestExecutor.disconnect()
            logger.debug("Completed scheduled background upload ${e()}")

            return Result.c()
        }

        /**
         * The service is resolved through the application component on each access.
         */
        private val cloudRequestExecutor: ReportService
            get() = (b() as AssistantApplication).getApplicationComponent().cloudRequestExecutor

        private val logger = LogManager.TagLogger(BackgroundUploadWorker::class.java)
    }
}
