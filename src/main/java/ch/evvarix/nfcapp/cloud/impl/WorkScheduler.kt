/*
 * Schedules one-time background runs of a single worker class through WorkManager, tagging each
 * request with requestTag so that cancel drops every pending request under that tag. restart
 * cancels first, then enqueues a fresh request delayed by delayMinutes that runs only on a
 * connected network with battery not low.
 */
package ch.evvarix.nfcapp.cloud.impl

import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import ch.ergon.android.util.LogManager
import java.util.concurrent.TimeUnit

open class WorkScheduler(private val workManager: WorkManager,
                         private val workerClass: Class<out ListenableWorker>,
                         val requestTag: String,
                         val delayMinutes: Long) {

    val logger = LogManager.TagLogger(WorkScheduler::class.java)

    fun cancel() {
        logger.debug("Cancelling $requestTag background operation")
        workManager.cancelAllWorkByTag(requestTag)
    }

    /**
     * Each call enqueues a new request without cancelling earlier ones, so calling it twice leaves
     * two pending requests under the same tag.
     */
    open fun schedule(constraints: Constraints) {

        val workRequest = OneTimeWorkRequest.Builder(workerClass)
                .setConstraints(constraints)
                .setInitialDelay(delayMinutes, TimeUnit.MINUTES)
                .addTag(requestTag)
                .build()

        logger.info("Scheduling $requestTag ${workRequest.id} in $delayMinutes minutes")

        workManager.enqueue(workRequest)
    }

    fun restart() {
        cancel()

        schedule(
                Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(true)
                        .build()
        )
    }
}
