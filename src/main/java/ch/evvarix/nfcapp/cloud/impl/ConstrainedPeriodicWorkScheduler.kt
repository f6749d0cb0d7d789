/*
 * Builds a periodic WorkManager request for the given worker class that repeats every delayMinutes
 * minutes under the supplied constraints and carries requestTag. It then enqueues the request as
 * unique work named by that tag.
 */
package ch.evvarix.nfcapp.cloud.impl

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

open class ConstrainedPeriodicWorkScheduler(private val workManager: WorkManager, private val workerClass: Class<out ListenableWorker>,
                                            requestTag: String, delayMinutes: Long) : WorkScheduler(workManager, workerClass, requestTag, delayMinutes) {

    override fun schedule(constraints: Constraints) {
        val workRequest = PeriodicWorkRequest.Builder(workerClass, delayMinutes, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .addTag(requestTag)
            .build()

        logger.info("Scheduling $requestTag ${workRequest.id} every $delayMinutes minutes")
        // KEEP leaves an already enqueued job with this name untouched, so repeated schedule calls
        // do not replace it or reset its period.
        workManager.enqueueUniquePeriodicWork(requestTag, ExistingPeriodicWorkPolicy.KEEP, workRequest)
    }
}
