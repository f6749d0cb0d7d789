/*
 * Schedules unique periodic work named "cloud_status" every 15 minutes through
 * ConstrainedPeriodicWorkScheduler, and each run asks the application's ReportService to refresh.
 * WorkManager creates the nested worker from its class, so the worker gets the service from the
 * application context.
 */
package ch.evvarix.nfcapp.cloud.impl

import android.content.Context
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.ApplicationSetup
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.ReportService
import ch.ergon.android.util.LogManager

/**
 * Periodically updates the cloud status info in the background.
 */
class BackgroundCloudStatusInfoScheduler(workManager: WorkManager) : ConstrainedPeriodicWorkScheduler(
    workManager, CloudMaintenanceInfoWorker::class.java, "cloud_status", 15L) {

    class CloudMaintenanceInfoWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

        /**
         * Only a CloudException produces Result.failure, and any other exception is not caught by
         * doWork.
         */
        override fun doWork() = try {
            logger.debug("Performing scheduled update of cloud status info ${id}")
            cloudRequestExecutor.refresh()
            logger.debug("Completed scheduled cloud status update ${id}")
            Result.success()
        } catch (k: CloudException) {
            logger.exception(k, "Update of cloud status %s failed. ${id}")
            Result.failure()
        }

        /**
         * Read again on each access; the cast throws ClassCastException unless the application
         * object implements ApplicationSetup.
         */
        private val cloudRequestExecutor: ReportService
            get() = (applicationContext as ApplicationSetup).appComponent.cloudRequestExecutor

        private val logger = LogManager.TagLogger(CloudMaintenanceInfoWorker::class.java)
    }
}
