/*
 * Schedules unique periodic work named "user-sync" every 15 minutes through
 * ConstrainedPeriodicWorkScheduler. Each run passes a newly constructed AppInstanceId to
 * acknowledgeRequest on the application's ReportService and turns a CloudException into a failed
 * result.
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
import app.device.config.AppInstanceId

/**
 * Periodically performs a user sync in the background.
 */
class BackgroundUserSyncScheduler(workManager: WorkManager) : ConstrainedPeriodicWorkScheduler(
    workManager, BackgroundUserSyncWorker::class.java, "user-sync", 15L ) {

    class BackgroundUserSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

        /**
         * Only a CloudException is mapped to Result.failure, and other exceptions are not caught
         * by doWork.
         */
        override fun doWork(): Result =
            try {
                logger.debug("Performing scheduled user sync ${id}")
                cloudRequestExecutor.acknowledgeRequest(AppInstanceId())
                logger.debug("Completed scheduled user sync ${id}")
                Result.success()
            } catch (k: CloudException) {
                logger.exception(k, "User sync %s failed. ${id}")
                Result.failure()
            }

        /**
         * Resolved on each access from the application context, because WorkManager builds the
         * worker from its class and constructor parameters only.
         */
        private val cloudRequestExecutor: ReportService
            get() = (applicationContext as ApplicationSetup).appComponent.cloudRequestExecutor

        private val logger = LogManager.TagLogger(BackgroundUserSyncWorker::class.java)
    }
}
