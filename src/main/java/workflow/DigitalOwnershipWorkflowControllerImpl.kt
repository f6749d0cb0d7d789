/*
 * Runs a device ownership change for an activity: the user claims the device for themselves or
 * names another owner, and the controller then loads the device's cloud record, works out how the
 * logged-in user relates to the current and intended owner, and either transfers the device or
 * moves the activity to a warning or error state. Calls share state through newOwnerId,
 * transferConfirmed, transferInfo and workflowJob. startTransfer sets the target, then each
 * advanceWorkflow call either loads a TransferInfo or consumes it to change the owner, and loading
 * may go straight on to the change. Cloud calls run on Dispatchers.IO inside the activity's
 * lifecycleScope, and their results become state changes on the activity.
 */
package workflow

import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.lifecycleScope
import app.ui.assistant.AssistantController
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.cloud.HttpCloudException
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.ServiceUnavailableException
import ch.evvarix.nfcapp.ui.activities.ActivityState
import ch.evvarix.nfcapp.ui.activities.cloud.ownership.DigitalOwnershipWorkflowActivity
import ch.ergon.android.util.LogManager
import app.device.command.AllPropertiesReader
import app.device.config.AppInstanceId
import app.device.config.DeviceConfiguration
import app.connection.CloudEventLoggingSettings
import app.deviceownership.ErrorState
import app.deviceownership.OwnershipState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import operation.AsyncOperation.ResultListener
import operation.OperationResult
import ownership.DigitalOwnershipController

/**
 * networkStateListener and cloudConnector are plain constructor parameters passed only to the base
 * class, so the cloudConnector used in the methods below is the inherited member, not this
 * parameter.
 */
class DigitalOwnershipWorkflowControllerImpl(
    private val activity: DigitalOwnershipWorkflowActivity,
    networkStateListener: CloudInitializer,
    cloudConnector: CloudConnectorFactory,
    private val readCommand: AllPropertiesReader,
    private val logEventHandler: AssistantEventLogEventHandler
) : AssistantController(activity, networkStateListener, cloudConnector),
    DigitalOwnershipController {
    /**
     * Id or email of the intended owner, set by startTransfer; while empty, a transfer attempt
     * ends as UNSPECIFIED_USER.
     */
    private var newOwnerId = ""
    /**
     * Copied into TransferInfo when it is loaded, so toggling the checkbox afterwards does not
     * change an already loaded transfer.
     */
    private var transferConfirmed = false
    /**
     * Null means the next advanceWorkflow loads the info; non-null means the next call performs
     * the change, which consumes it.
     */
    private var transferInfo: TransferInfo? = null
    /**
     * Each launch cancels the previous job first, so only one load or change runs at a time.
     */
    private var workflowJob: Job? = null
    override val screenPath = "digitalOwnership"
    override val activityHost: DigitalOwnershipWorkflowActivity
        get() = activity
    override val eventLogHandler : AssistantEventLogEventHandler
        get() = logEventHandler

    override fun isStateSupported(state: ActivityState) =
        state == OwnershipState.TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT || state == OwnershipState.OWNER_CHANGE_SUCCESSFUL

    /**
     * The string resource's format placeholder receives newOwnerId, which is an empty string
     * before startTransfer has run.
     */
    override fun formatMessage(textRes: Int) = String.format(activityHost.getString(textRes), newOwnerId)

    override fun setInfoText(show: Boolean, text: Int?) = activityHost.uiHandler.setWarningVisible(show, text)

    override fun runReadCommand() = readCommand.execute(getOwnerRepository(), transferCallback)

    private val transferCallback = object : ResultListener<DeviceConfiguration>() {
        override fun onStarted() {}

        // A null result is ignored; on success the configuration is applied before refreshUi so
        // the refreshed screen shows the new values.
        override fun onResult(e: OperationResult<DeviceConfiguration>?) {
            e?.let {
                if (e.isSuccess) {
                    activityHost.applyConfiguration(e.resultValue)
                    activityHost.refreshUi()
                    activityHost.changeState(OwnershipState.OWNER_CHANGE_SUCCESSFUL)
                } else {
                    activityHost.handleTransmitError(e.exception)
                }
            }
        }
    }

    /**
     * Direct ownership matches by id, or by email when canIDBeEmail is set; otherwise ownerID is
     * treated as a group and the user counts as owner only as a member holding CLOUD_DEVICE_OWNER.
     * Example: ownerID "g1" whose member list holds the user with that role gives IN_OWNING_GROUP.
     * Failures of listGroupMembers are not caught here and reach the caller.
     */
    fun resolveOwnership(currentUser: CloudUser, ownerID: String, canIDBeEmail: Boolean, correlationId: AppInstanceId) =
        if (currentUser.id != ownerID && !(canIDBeEmail && currentUser.email == ownerID)) {
            // the user may also own the device through a group in which he has the owner role
            cloudConnector.listGroupMembers(ownerID, correlationId).firstOrNull() { it.userId == currentUser.id && it.rolesInGroup.contains("CLOUD_DEVICE_OWNER") }
                ?.let { OwnerType.IN_OWNING_GROUP } ?: OwnerType.NOT_OWNER
        } else {
            OwnerType.DIRECT_OWNER
        }

    fun getOwnerRepository() = CloudEventLoggingSettings.fromContext(createLogValue())

    override fun cancelWorkflow() {
        workflowJob?.cancel()
    }

    /**
     * Views that are not CheckBoxes are ignored.
     */
    private val checkboxClickListener = View.OnClickListener { view ->
        if (view is CheckBox) {
            setTransferConfirmed(view.isChecked)
        }
    }

    fun setTransferConfirmed(confirmed: Boolean) {
        transferConfirmed = confirmed
    }

    /**
     * Only when a logged-in user exists and both isInformationShown and isProgressShown return
     * true is the target set; loaded info is cleared so the next advanceWorkflow reloads it for
     * the new owner. Otherwise the activity returns to INITIAL_LOG_IN.
     */
    fun startTransfer(isSelfClaim: Boolean) {
        activityHost.uiHandler.hideKeyboard()
        val service = cloudConnector.getLoggedInUser()
        if (isInformationShown() && isProgressShown() && service != null) {
            transferInfo = null
            newOwnerId = if (isSelfClaim) service.id else activityHost.uiHandler.getSpecifiedNewOwner()
            activityHost.changeState(OwnershipState.DEVICE_TRANSFER_IN_PROGRESS)
        } else {
            activityHost.changeState(OwnershipState.INITIAL_LOG_IN)
        }
    }


    /**
     * The two claim actions map to startTransfer(true) and startTransfer(false); both checkboxes
     * share one listener, so whichever is clicked last sets transferConfirmed.
     */
    override fun showClaimOptions(show: Boolean) {
        activityHost.uiHandler.setClaimingSection({ startTransfer(true) }, { startTransfer(false) }, show)
        if (show) {
            bindClaimOption(
                R.id.claim_to_logged_in_user_with_data,
                R.string.device_owner_management_claim_device_to_logged_in_user_with_data,
                checkboxClickListener
            )
            bindClaimOption(
                R.id.claim_to_other_user_with_data,
                R.string.device_owner_management_claim_device_to_logged_in_user_with_data,
                checkboxClickListener
            )
        }
    }


    /**
     * Looks up the option's container by id, then the description_checkbox inside it.
     */
    private fun bindClaimOption(id: Int, header: Int, clickListener: View.OnClickListener) {
        val checkBox = activityHost.findViewById<View>(id)
            .findViewById<CheckBox>(R.id.description_checkbox)
        activityHost.uiHandler.setCheckBoxText(checkBox, header)
        activityHost.uiHandler.setCheckBoxClickListener(checkBox, clickListener)
    }

    /**
     * First call loads; once loaded info exists, the next call performs the change.
     */
    override fun advanceWorkflow() {
        transferInfo?.let { changeDeviceOwner() } ?: loadTransferInfo()
    }


    private fun changeDeviceOwner() {
        // the transfer info is consumed, a further attempt loads it again
        val info = transferInfo ?: return
        transferInfo = null

        // A pending load or change is cancelled before this one starts.
        workflowJob?.cancel()
        workflowJob = activityHost.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    when {
                        // An empty owner is rejected first; if the new owner already owns the
                        // device by id or email, SUCCESS is reported without any cloud call.
                        info.newOwner.isEmpty() -> TransferResult.UNSPECIFIED_USER
                        info.newOwnerIsCurrent -> TransferResult.SUCCESS
                        else -> {
                            val appId = activityHost.deviceConfiguration.appId
                            // A device the user does not currently own is registered first and the
                            // returned id is used; an owner keeps the id from the loaded info.
                            val deviceId = if (!info.currentOwner) {
                                cloudConnector.registerDevice(
                                    CloudDevice(activityHost.deviceConfiguration),
                                    appId
                                )
                            } else {
                                null
                            }

                            // Example: a non-owner claims to themselves, so futureDirectOwner is
                            // true and currentInOwningGroup false; transferDevice is skipped,
                            // futureOwner is true, transferWithData is false, and the result is
                            // RE_SCAN_DEVICE.
                            val remoteDirectly = info.futureDirectOwner && !info.currentInOwningGroup
                            val immediateTransferDone =
                                !remoteDirectly && cloudConnector.transferDevice(
                                    deviceId ?: info.deviceId,
                                    info.newOwner,
                                    info.transferWithData,
                                    info.futureOwner,
                                    appId
                                )
                            // Acceptance is needed only when the user will not own the device and
                            // transferDevice did not complete at once.
                            if (!info.futureOwner && !immediateTransferDone) {
                                TransferResult.TRANSFER_INITIATED_NEEDS_ACCEPTANCE
                            } else if (!info.transferWithData) {
                                TransferResult.RE_SCAN_DEVICE
                            } else {
                                TransferResult.SUCCESS
                            }
                        }
                    }
                } catch (l: HttpCloudException) {
                    logger.exception(l, "HttpError on changing device owner")
                    if (l is ServiceUnavailableException) {
                        TransferResult.CLOUD_UNDER_MAINTENANCE
                    } else if (l.message?.startsWith("No such user or group") == true) {
                        TransferResult.UNKNOWN_USER_OR_GROUP
                    } else {
                        TransferResult.ERROR
                    }
                } catch (e: Exception) {
                    logger.exception(e, "Error on changing device owner")
                    TransferResult.ERROR
                }
            }

            // Runs back in lifecycleScope after the IO block; each result maps to exactly one
            // activity state.
            when (result) {
                TransferResult.ERROR -> activityHost.changeState(ErrorState.ERROR_ON_DEVICE_TRANSFER)
                TransferResult.CLOUD_UNDER_MAINTENANCE -> activityHost.changeState(ErrorState.ERROR_CLOUD_UNDER_MAINTENANCE)
                TransferResult.SUCCESS -> activityHost.changeState(OwnershipState.OWNER_CHANGE_SUCCESSFUL)
                TransferResult.RE_SCAN_DEVICE -> activityHost.changeState(OwnershipState.RE_SCAN_DEVICE)
                TransferResult.TRANSFER_INITIATED_NEEDS_ACCEPTANCE -> activityHost.changeState(
                    OwnershipState.TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT
                )

                TransferResult.UNSPECIFIED_USER -> activityHost.changeState(
                    ErrorState.NEW_OWNER_MUST_BE_SPECIFIED
                )

                TransferResult.UNKNOWN_USER_OR_GROUP -> activityHost.changeState(
                    ErrorState.SPECIFIED_USER_DOES_NOT_EXIST
                )
            }
        }
    }

    private fun loadTransferInfo() {
        workflowJob?.cancel()
        workflowJob = activityHost.lifecycleScope.launch {
            var pauseOperation = false
            withContext(Dispatchers.IO) {
                // The cloud device is built from the configuration now held by the activity.
                val cloudState = CloudDevice(activityHost.deviceConfiguration)
                try {
                    val appId = activityHost.deviceConfiguration.appId
                    val fullInfo =
                        cloudConnector.getDeviceSession(
                            cloudState,
                            appId
                        ).getDeviceInfo(appId)
                    // A record without an owner id yields NOT_OWNER; current ownership is matched
                    // by id only, while the intended owner may be given as an email.
                    val currentOwnerInfo =
                        fullInfo?.ownerId?.let {
                            resolveOwnership(
                                cloudConnector.getLoggedInUser()!!,
                                it,
                                canIDBeEmail = false,
                                appId
                            )
                        } ?: OwnerType.NOT_OWNER
                    val intendedOwnerInfo = resolveOwnership(
                        cloudConnector.getLoggedInUser()!!,
                        newOwnerId,
                        canIDBeEmail = true,
                        correlationId = appId
                    )
                    // Without a connection or a record, transferInfo stays null, which below leads
                    // to ERROR_ON_DEVICE_TRANSFER.
                    if (cloudConnector.isConnected() && fullInfo != null) {
                        transferInfo = TransferInfo(
                            fullInfo.deviceId,
                            fullInfo.ownerId,
                            fullInfo.ownerEmail,
                            fullInfo.isClaimingProtectionActive,
                            cloudConnector.getLoggedInUser()!!.id,
                            cloudConnector.getLoggedInUser()!!.email,
                            newOwnerId,
                            currentOwnerInfo,
                            intendedOwnerInfo,
                            transferConfirmed
                        )
                    }
                } catch (i: ServiceUnavailableException) {
                    // Only this exception pauses with the maintenance state; other failures are
                    // logged and end as a transfer error.
                    pauseOperation = true
                    logger.exception(i, "Error on getting TransferInfo")
                } catch (e: Exception) {
                    logger.exception(e, "Error on getting TransferInfo")
                }
            }

            // Local copy of the mutable property, so the checks below can smart-cast it.
            val transferInfo = transferInfo
            if (pauseOperation) {
                activityHost.changeState(ErrorState.ERROR_CLOUD_UNDER_MAINTENANCE)
            } else if (transferInfo != null) {
                // A non-owner is stopped by active claiming protection; when data will not move
                // and the owner differs, the warning keeps transferInfo loaded so the next
                // advanceWorkflow performs the change.
                if (!transferInfo.currentOwner && transferInfo.claimingProtectionActive) {
                    activityHost.changeState(ErrorState.CLAIMING_PROTECTION_ACTIVE)
                } else if (!transferInfo.transferWithData && !transferInfo.newOwnerIsCurrent) {
                    activityHost.changeState(OwnershipState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE)
                } else {
                    changeDeviceOwner()
                }
            } else {
                activityHost.changeState(
                    ErrorState.ERROR_ON_DEVICE_TRANSFER
                )
            }
        }
    }

    /**
     * One value per outcome of changeDeviceOwner.
     */
    enum class TransferResult {
        ERROR,
        SUCCESS,
        RE_SCAN_DEVICE,
        TRANSFER_INITIATED_NEEDS_ACCEPTANCE,
        UNSPECIFIED_USER,
        UNKNOWN_USER_OR_GROUP,
        CLOUD_UNDER_MAINTENANCE,
    }

    /**
     * How the logged-in user relates to an owner id, as computed by resolveOwnership.
     */
    enum class OwnerType {
        NOT_OWNER,
        DIRECT_OWNER,
        IN_OWNING_GROUP
    }

    /**
     * Snapshot of the device record, the logged-in user and the intended owner taken by
     * loadTransferInfo; the derived flags below decide the transfer path.
     */
    data class TransferInfo(
        val deviceId: String,
        val deviceOwnerId: String?,
        val deviceOwnerMail: String?,
        val claimingProtectionActive: Boolean,
        val loggedInUserId: String,
        val loggedInUserEmail: String,
        val newOwner: String,
        val currentOwnershipState: OwnerType,
        val futureOwnershipState: OwnerType,
        val transferWithDataIfOwningDevice: Boolean
    ) {
        val currentInOwningGroup = currentOwnershipState == OwnerType.IN_OWNING_GROUP
        val currentOwner =
            currentOwnershipState == OwnerType.IN_OWNING_GROUP || currentOwnershipState == OwnerType.DIRECT_OWNER
        val futureDirectOwner = futureOwnershipState == OwnerType.DIRECT_OWNER
        val futureOwner =
            futureOwnershipState == OwnerType.IN_OWNING_GROUP || futureOwnershipState == OwnerType.DIRECT_OWNER
        /**
         * Matches either owner field, e.g. newOwner "a@b" equal to deviceOwnerMail gives true.
         */
        val newOwnerIsCurrent = newOwner == deviceOwnerId || newOwner == deviceOwnerMail
        /**
         * Data moves only when the user currently owns the device and the checkbox was ticked, so
         * a non-owner's claim never carries data.
         */
        val transferWithData = currentOwner && transferWithDataIfOwningDevice
    }

    companion object {
        /**
         * Shared by both cloud flows to log caught exceptions.
         */
        private val logger = LogManager.TagLogger(DigitalOwnershipWorkflowControllerImpl::class.java)
    }
}
