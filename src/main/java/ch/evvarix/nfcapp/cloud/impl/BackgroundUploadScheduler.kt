/*
 * Defines a periodic job registered under the tag "data-upload" with a 15-minute value, and its
 * worker calls disconnect on the application's ReportService. Scheduling is left to the
 * WorkScheduler base class, and the worker gets the service from the application context because
 * WorkManager creates it from its class.
 */
package ch.evvarix.nfcapp.cloud.impl

import android.content.Context
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.ApplicationSetup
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

    class BackgroundUploadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

        /**
         * No exception is caught here, so the run reports success whenever disconnect returns
         * normally.
         */
        override fun doWork(): Result {
            logger.debug("Performing scheduled background upload ${id}")
            cloudRequestExecutor.disconnect()
            logger.debug("Completed scheduled background upload ${id}")

            return Result.success()
        }

        private val cloudRequestExecutor: ReportService
            get() = (applicationContext as ApplicationSetup).appComponent.cloudRequestExecutor

        private val logger = LogManager.TagLogger(BackgroundUploadWorker::class.java)
    }
}
