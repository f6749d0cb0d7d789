package app.mp

import app.connection.CloudEventLoggingSettings
import app.connection.ConfigurationException
import app.connection.ConnectionException
import app.connection.DeviceState
import app.connection.InvalidStateException
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.ergon.android.util.LogManager
import ch.ergon.android.util.Stopwatch
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Runner for the steps of a device operation.
 *
 * The runner executes the steps of the operation one after the other. When the operation is
 * resumed, the runner checks that the device still matches the state the operation was started
 * with (same device, same power state).
 */
open class OperationRunner(val operation: Operation? = null) {

  /**
   * Subclasses provide the steps, the policy and the error handling; the runner drives them.
   */
  abstract class Operation {

    @Throws(ConnectionException::class)
    abstract fun resume(newOperation: Operation): Unit

    @Throws(ConfigurationException::class)
    abstract fun onDeviceState(deviceState: DeviceState): Unit

    protected fun filtersMatch(
        devicePropertyFilter1: DevicePropertyFilter,
        devicePropertyFilter2: DevicePropertyFilter
    ): Boolean {
      // Before applyDeviceState has set response, any two filters count as matching.
      val r = response ?: return true
      // An empty property list also counts as a match.
      if (r.profile.properties.isNotEmpty()) {
        return r.profile.properties.all {
          devicePropertyFilter1.includes(it) == devicePropertyFilter2.includes(it)
        }
      }
      return true
    }

    /** Provide the device specific operation policy */
    abstract val policy: DeviceConfigReader

    protected abstract val logEntryType: AssistantEventLogEntry.EventId

    /** Returns the list of operation steps */
    abstract fun getSteps(): List<(elapsedTimeMillis: Long) -> Unit>

    /** Device configuration reported when logging a failed operation. */
    protected open val result: DeviceConfiguration?
      get() = response

    /** Device configuration reported when logging a finished operation. */
    protected open val snapshot: DeviceConfiguration?
      get() = response

    /** Device configuration which was read or written. */
    val resultConfiguration: DeviceConfiguration?
      get() = response

    /** Called with the device state when the operation is started. */
    @Throws(ConfigurationException::class)
    open fun applyDeviceState(deviceState: DeviceState) {
      // Set only here; later resumes compare the current device against this state.
      this.deviceState = deviceState

      // Use the configuration read from the EEPROM if available, else create one from the tunnel
      // state of the device.
      response = deviceState.eepromConfiguration
          ?: policy.createConfiguration(deviceState.tunnelStatus, deviceState.deviceVersion)
      // The start time reported by logEvent and logEventWithError.
      startedAt = Date()
    }

    private var startedAt: Date? = null

    /** Device state the operation was started with. */
    var deviceState: DeviceState? = null
      private set

    /** Captured device configuration at [applyDeviceState] time. */
    private var response: DeviceConfiguration? = null

    fun logEvent(
        assistantEventLogHandler: AssistantEventLogEventHandler,
        executionTime: Long
    ) {
      assistantEventLogHandler.logTunnelCheck(
          snapshot,
          deviceState?.tunnelCheckResult,
          startedAt,
          executionTime,
          logEntryType,
          policy.tagVendor,
          getLoggingContext())
    }

    fun logEventWithError(
        assistantEventLogHandler: AssistantEventLogEventHandler,
        executionTime: Long,
        e: ConfigurationException?
    ) {
      assistantEventLogHandler.logEventEnd(
          result,
          e,
          deviceState?.tunnelCheckResult,
          startedAt,
          executionTime,
          logEntryType,
          policy.tagVendor,
          getLoggingContext())
    }

    /**
     * DISABLED by default, so isSettingsAvailable is false until replaced.
     */
    var settings: CloudEventLoggingSettings = CloudEventLoggingSettings.disabled

    private fun getLoggingContext(): CloudEventLoggingSettings.LoggingContext? {
      return settings.context
    }

    val isSettingsAvailable: Boolean
      get() = settings.enabled

    abstract fun onError(e: ConfigurationException)
  }

  companion object {
    private val logger = LogManager.TagLogger(OperationRunner::class.java)

    /** Runner that refuses to resume any operation. */
    @JvmStatic
    val nonResumable: OperationRunner = object : OperationRunner() {
      // Always throws with MUST_RESTART and never runs a step.
      override fun execute(newOperation: Operation): DeviceConfiguration? {
        throw ConnectionException(
            "Operation can not be resumed", ConnectionException.RecoveryAction.MUST_RESTART)
      }
    }
  }

  /**
   * steps stays null until the first successful start. stepIndex advances only after a step
   * returns normally.
   */
  private var steps: List<(elapsedTimeMillis: Long) -> Unit>? = null
  private var stepIndex = 0
  private var started = false
  private val elapsedTimer: Stopwatch = Stopwatch.create()
  /**
   * Started by the first step failure and restarted by each later one; isTimedOut measures from
   * the latest failure.
   */
  private var lapTimer = Stopwatch.create()

  open fun execute(newOperation: Operation): DeviceConfiguration? {
    val op = this.operation ?: throw IllegalStateException("Required value was null.")
    elapsedTimer.start()
    try {
      // A ConfigurationException during start goes to onError and then ends execute.
      startOperation(newOperation)

      // Iterate over the steps of the operation until all of them are executed. A failing step is
      // reported to the operation and executed again.
      while (!isFinished()) {
        try {
          executeStep()
          // Reached only after the step succeeds, so a failed step is retried at the same index.
          advanceStep()
        } catch (e: ConfigurationException) {
          // The loop continues and runs the same step again unless onError throws.
          handleStepFailure(e)
        }
      }
    } finally {
      // Stopped even when an exception escapes, so elapsedMillis stays fixed afterwards.
      elapsedTimer.stop()
    }

    // The final result of the device operation, as the caller's own copy: the device state keeps
    // the configuration read from the device, which later writes are compared with.
    return op.resultConfiguration?.copy()
  }

  /** Provides the number of milliseconds the operation was running. */
  val elapsedMillis: Long
    get() = elapsedTimer.elapsed(TimeUnit.MILLISECONDS)

  private fun advanceStep() {
    stepIndex++
  }

  private fun executeStep() {
    if (Thread.interrupted()) {
      throw InvalidStateException("Thread was interrupted.")
    }
    logger.debug("%s: Executing step %d", javaClass.simpleName, stepIndex)
    // Each step receives the milliseconds of the overall elapsed timer.
    steps!![stepIndex].invoke(elapsedMillis)
  }

  fun startOperation(newOperation: Operation) {
    val op = this.operation ?: throw IllegalStateException("Required value was null.")
    try {
      // Resume is refused once all steps have run, or 60 seconds after the latest step failure.
      if (isFinished() || isTimedOut()) {
        throw ConnectionException(
            "Operation can not be resumed", ConnectionException.RecoveryAction.MUST_RESTART)
      }

      // Called on every start, the first one included.
      op.resume(newOperation)

      val state = op.policy.getDeviceState()

      if (!started) {
        // On first resume of the operation, the device state is associated to the operation and
        // the steps of the operation are fetched.
        op.applyDeviceState(state)
        op.onDeviceState(state)

        // Steps are fetched once; later resumes continue at the current stepIndex.
        steps = op.getSteps()
        started = true
      } else {
        // On later resumes, the device must still match the state the operation was started with.
        checkDeviceState(state)
      }
    } catch (e: ConfigurationException) {
      // Errors here, a wrong device included, reach onError and then the caller.
      op.onError(e)
      throw e
    }
  }

  private fun checkDeviceState(comparedDeviceState: DeviceState?) {
    val op = operation ?: throw IllegalStateException("Required value was null.")
    // Needs an earlier first resume, since only resumed sets deviceState.
    val comparison = op.deviceState!!.compareTo(comparedDeviceState!!)
    // The serial number is checked before the power state. A mismatch with neither flag set raises
    // nothing.
    if (!comparison.isIdentical()) {
      if (comparison.isSerialNumberDiffering()) {
        throw ConfigurationException.WrongDeviceException(
            op.deviceState!!.serialNumber.toString(),
            comparedDeviceState.serialNumber.toString())
      }
      if (comparison.isPowerStateDiffering()) {
        throw ConfigurationException(
            "Power state does not match", ConfigurationException.ErrorRemedy.WRONG_POWER_STATE)
      }
    }
  }

  private fun handleStepFailure(e: ConfigurationException) {
    val op = operation ?: throw IllegalStateException("Required value was null.")
    // reset before start, so the 60-second limit counts from this failure.
    lapTimer.reset().start()
    op.onError(e)
  }

  private fun isFinished(): Boolean {
    if (started) {
      // Before the first successful start, the operation never counts as finished.
      if (stepIndex >= steps!!.size) {
        return true
      }
    }
    return false
  }

  /**
   * Counts only while lapTimer runs, which handleStepFailure starts.
   */
  private fun isTimedOut(): Boolean =
      lapTimer.isRunning() && lapTimer.elapsed(TimeUnit.SECONDS) >= 60
}
