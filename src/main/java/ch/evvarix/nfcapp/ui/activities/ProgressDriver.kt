/*
 * Animates a progress bar towards a moving goal over an expected duration, advancing every 50 ms.
 * startWithLifecycle runs the loop in the lifecycle's scope: it advances linearly until the
 * deadline, then closes 1 % of the remaining gap per tick. stop and start pause and resume the
 * stopwatch, and the loop makes no progress while it is paused. updateGoal resets the goal,
 * deadline and increment mid-run, sharing the monitor with the loop's update step.
 */
package ch.evvarix.nfcapp.ui.activities

import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import ch.ergon.android.util.LogManager
import ch.ergon.android.util.Stopwatch
import ch.ergon.android.util.Ticker
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class ProgressDriver(
    progressBar: ProgressBar,
    expectedDurationSeconds: Int,
    currentGoal: Double,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    ticker: Ticker = Ticker.SYSTEM
) {

    private var goal = currentGoal
    private var progress = 0.0

    private var deadline = TimeUnit.SECONDS.toMillis(expectedDurationSeconds.toLong())
    private var increment = computeIncrement(currentGoal, deadline)

    private val stopwatch = Stopwatch.create(ticker)
    /**
     * Held weakly so the driver does not keep the view alive. Posts are dropped once the bar has
     * been collected.
     */
    private val progressBar: WeakReference<ProgressBar> = WeakReference(progressBar)

    // Increment per 50 ms tick that covers 80 % of the goal difference within the given duration.
    private fun computeIncrement(
        goalDiff: Double,
        durationMs: Long
    ): Double {
        logger.debug("Progress: goal $goal in $durationMs ms")
        // For example, a goal of 0.5 over 10000 ms gives 200 ticks, and 0.5 × 0.8 / 200 = 0.002
        // per tick.
        return goalDiff * 0.8 / (durationMs / 50L)
    }

    @Synchronized
    fun stop() {
        if (stopwatch.isRunning()) {
            stopwatch.stop()
        }
    }

    @Synchronized
    fun start() {
        if (!stopwatch.isRunning()) {
            stopwatch.start()
        }
    }

    /**
     * Resets the bar and progress to zero before looping on the given dispatcher. Bar updates are
     * posted back to Main.
     */
    fun startWithLifecycle(lifecycle: Lifecycle) = lifecycle.coroutineScope.launch {
        start()
        postProgress(this, 0)
        progress = 0.0
        withContext(dispatcher) {
            runProgressLoop(this)
        }
        postProgress(this, 10000)
    }

    private suspend fun runProgressLoop(scope: CoroutineScope) {
        if (scope.isActive) {

            // While the stopwatch runs, each tick adds the linear increment until the deadline.
            // After that, progress < goal adds 1 % of the gap, for example from 0.4 towards 0.5 it
            // adds 0.001. Progress at or above the goal stays put.
            delay(50L)
            while (true) {
                if (stopwatch.isRunning()) {
                    synchronized(this) {
                        val elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS)
                        if (elapsed < deadline) {
                            progress += increment
                            val str =
                                "Progress: %.4f/$goal after $elapsed/$deadline ms (linear increment)"
                            logger.debug(String.format(str, progress))
                        } else if (progress < goal) {
                            progress += 0.01 * (goal - progress)
                            val str =
                                "Progress: %.4f/$goal after $elapsed/$deadline ms (asymptotic increment)"
                            logger.debug(String.format(str, progress))
                        } else {
                            val str =
                                "Progress: %.4f/$goal after $elapsed/$deadline ms (no increment)"
                            logger.debug(String.format(str, progress))
                        }
                    }

                    // Progress is scaled by 10000, so 0.4 posts 4000.
                    postProgress(scope, (progress * 10000).roundToInt())
                }
                // The loop ends only when the scope stops being active.
                if (!scope.isActive) {
                    break
                } else {
                    delay(50L)
                }
            }
        }
    }

    private fun postProgress(scope: CoroutineScope, value: Int) {
        scope.launch(Dispatchers.Main) {
            progressBar.get()?.progress = value
        }
    }

    @Synchronized
    fun updateGoal(durationSeconds: Int, goal: Double) {
        if (goal >= progress) {
            // A goal at or above progress first snaps progress to the lower of the previous and
            // new goal, and the new increment covers only the remaining difference.
            progress = minOf(this.goal, goal)
            this.goal = goal
        } else {
            logger.warn("Progress: Goal $goal < Current progress $progress)")
            this.goal = progress
        }
        val toMillis = TimeUnit.SECONDS.toMillis(durationSeconds.toLong())
        deadline = stopwatch.elapsed(TimeUnit.MILLISECONDS) + toMillis
        increment = computeIncrement(this.goal - progress, toMillis)
    }

    companion object {
        private val logger = LogManager.TagLogger(ProgressDriver::class.java)
    }
}
