package ownership

import app.device.config.DeviceConfiguration
import com.google.common.util.concurrent.ListenableFuture
import operation.OperationResult
import statecontrol.DeviceScreenController

/**
 * What the ownership states and screen ask of the device-ownership controller: the claim options,
 * the cloud transfer it runs step by step, and the device read after a transfer without data.
 */
interface DigitalOwnershipController : DeviceScreenController {

    /** The text resource with the new owner as its first format argument. */
    fun formatMessage(textRes: Int): String

    fun setInfoText(show: Boolean, text: Int?)

    /** Reads the device again (all properties) and moves on when the read ends. */
    fun runReadCommand(): ListenableFuture<OperationResult<DeviceConfiguration>>

    /** Cancels a running load or transfer, so it changes no state any more. */
    fun cancelWorkflow()

    fun showClaimOptions(show: Boolean)

    /** Loads the transfer info on the first call, then changes the owner. */
    fun advanceWorkflow()
}
