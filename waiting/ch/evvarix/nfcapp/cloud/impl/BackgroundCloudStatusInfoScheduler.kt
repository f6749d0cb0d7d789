package ch.evvarix.nfcapp.cloud.impl

import android.content.Context
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import ch.evvarix.nfcapp.application.AssistantApplication
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.ReportService
import ch.ergon.android.util.LogManager

/**
 * Periodically updates the cloud status info in the background.
 */
class BackgroundCloudStatusInfoScheduler(workManager: WorkManager) : ConstrainedPeriodicWorkScheduler(
    workManager, CloudMaintenanceInfoWorker::class.java, "cloud_status", 15L) {

    /**
     * WorkManager creates this worker itself through its (Context, WorkerParameters) constructor,
     * so that signature must stay.
     */
    class CloudMaintenanceInfoWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

        override fun p() = try {
            logger.debug("Performing scheduled update of cloud status info ${e()}")
            cloudRequestExecutor.refresh()
            logger.debug("Completed scheduled cloud status update ${e()}")
            Result.c()
        } catch (k: CloudException) {
            logger.exception(k, "Update of cloud status %s failed. ${e()}")
            Result.a()
        }

        /**
         * The service is looked up on every access. This only works if the application object is
         * an AssistantApplication; otherwise the cast throws.
         */
        private val cloudRequestExecutor: ReportService
            get() = (b() as AssistantApplication).getApplicationComponent().cloudRequestExecutor

        private val logger = LogManager.TagLogger(CloudMaintenanceInfoWorker::class.java)
    }
}
