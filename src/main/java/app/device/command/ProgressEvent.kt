package app.device.command

import android.os.Vibrator
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A step of a device operation as the screens report it (idle, loading, success, error, finished,
 * reset). The same type is the screens' vibrate command, which acknowledges a step with its
 * vibration, and the progress of a longer task, whose view shows once the task runs past a delay.
 */
class ProgressEvent private constructor(
    val type: Type?,
    private val vibrator: Vibrator?,
    private val progressView: View?,
    private val showAfterMillis: Long,
    private val task: (suspend () -> Unit)?,
) {
    /**
     * Each step with the vibration pattern (pause, vibrate, pause, ...) that acknowledges it; none
     * for the steps that are not felt.
     */
    enum class Type(val pattern: LongArray?) {
        IDLE(null),
        LOADING(null),
        SUCCESS(longArrayOf(0, 150)),
        ERROR(longArrayOf(0, 100, 100, 100, 100, 100)),
        FINISHED(longArrayOf(0, 300)),
        RESET(null),
    }

    /**
     * The vibrate command of a screen.
     */
    constructor(vibrator: Vibrator) : this(null, vibrator, null, 0L, null)

    /**
     * Runs task off the main thread; progressView is shown once the task has run for
     * showAfterMillis and hidden when it ends.
     */
    constructor(progressView: View, showAfterMillis: Long, task: suspend () -> Unit) :
        this(null, null, progressView, showAfterMillis, task)

    /**
     * Plays the vibration of the event; a reset stops a vibration still playing.
     */
    fun execute(event: ProgressEvent) {
        val vibrator = vibrator!!
        if (event.type == Type.RESET) {
            vibrator.cancel()
            return
        }
        event.type?.pattern?.let { vibrator.vibrate(it, -1) }
    }

    suspend fun run() = coroutineScope {
        val view = progressView!!
        val shower = launch {
            delay(showAfterMillis)
            view.visibility = View.VISIBLE
        }
        try {
            withContext(Dispatchers.IO) { task!!.invoke() }
        } finally {
            shower.cancel()
            view.visibility = View.GONE
        }
    }

    override fun toString() = "ProgressEvent($type)"

    companion object {
        private val LOST_CONNECTION_PATTERN = longArrayOf(0, 500, 200, 500)

        @JvmStatic fun idle() = ProgressEvent(Type.IDLE, null, null, 0L, null)
        @JvmStatic fun loading() = ProgressEvent(Type.LOADING, null, null, 0L, null)
        @JvmStatic fun success() = ProgressEvent(Type.SUCCESS, null, null, 0L, null)
        @JvmStatic fun error() = ProgressEvent(Type.ERROR, null, null, 0L, null)
        @JvmStatic fun finished() = ProgressEvent(Type.FINISHED, null, null, 0L, null)
        @JvmStatic fun reset() = ProgressEvent(Type.RESET, null, null, 0L, null)

        /**
         * The pattern played when the NFC connection is lost.
         */
        @JvmStatic fun vibrationPattern() = LOST_CONNECTION_PATTERN.clone()
    }
}
