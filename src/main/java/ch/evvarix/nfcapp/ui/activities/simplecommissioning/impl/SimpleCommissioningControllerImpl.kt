/*
 * Runs a simple commissioning workflow that copies the values a user selects from the source
 * configuration onto a target device by first reading the target and then writing to it.
 * writeConfiguration starts an asynchronous read of a limited set of target properties.
 * readTargetCallback checks the target's data and header versions, its ready state and its
 * enforced properties; only if all pass does writeTargetConfiguration copy the selected source
 * values onto the read configuration and write and verify them. writeCallback then records the
 * device, logs the event, sends the result to the cloud and switches to the success state. For
 * display, filtered UiProfiles are built from the full profile, the exclusion list and the
 * selection presenter.
 */
package ch.evvarix.nfcapp.ui.activities.simplecommissioning.impl

import annotations.AnalyticsEvent
import app.ui.assistant.AssistantController
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.DisplayParameterGraph
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.ProfileFileLoader
import ch.evvarix.nfcapp.profile.ProfilePropertyNames
import ch.evvarix.nfcapp.ui.activities.CalibrationStatus
import ch.evvarix.nfcapp.ui.activities.simplecommissioning.SimpleCommissioningActivity
import ch.ergon.android.util.LogManager
import app.device.command.CyclicConfigurationUpdater
import commissioning.CommissioningController
import app.device.config.DeviceConfiguration
import app.connection.CloudEventLoggingSettings
import app.connection.ConfigurationException
import app.connection.ConfigurationValidator
import app.display.ChangeSetFlag
import app.release.ReleaseCodeRegistry
import commissioning.selection.CommissioningState
import commissioning.selection.ParameterSelectionPresenter

class SimpleCommissioningControllerImpl(
    private val activity: SimpleCommissioningActivity,
    networkStateListener: CloudInitializer,
    cloudConnector: CloudConnectorFactory,
    private val cyclicConfigurationUpdater: CyclicConfigurationUpdater,
    private val logEventHandler: AssistantEventLogEventHandler,
    val releaseCodeRegistry: ReleaseCodeRegistry,
    private val fileLoader: ProfileFileLoader
) : AssistantController(activity, networkStateListener, cloudConnector), CommissioningController {

    private val workflowName: String="simpleCommissioning"
    /**
     * Kept newest first: recordCommissionedDevice inserts at index 0, and buildSuccessMessage
     * reads only entry 0.
     */
    private var commissionedDevices = mutableListOf<DeviceCommissioned>()

    data class DeviceCommissioned(val serialNumber: String, val deviceName: String)

    /**
     * Built once, on first access, from the fullUiProfile and deviceConfiguration that the host
     * holds at that moment. The host must therefore have both ready before any lazy member below
     * is touched.
     */
    private val uiProfile: DisplayParameterGraph by lazy { DisplayParameterGraph(activityHost.fullUiProfile, activityHost.deviceConfiguration, releaseCodeRegistry) }
    /**
     * These properties must hold the same value on the edited configuration and on the target
     * before a write is allowed. They are also part of the read filter, so the target values are
     * there to compare.
     */
    private val enforcedProperties: Set<DeviceProperty> by lazy { uiProfile.enforcedEqualProperties }
    /**
     * Holds the user's parameter selection. Its getWrittenDeviceProperties result decides what is
     * copied, written and logged.
     */
    private val selectedProperties by lazy { ParameterSelectionPresenter(activityHost,uiProfile.displayParameterConnections) }

    override val activityHost: SimpleCommissioningActivity = activity

    override val eventLogHandler: AssistantEventLogEventHandler = logEventHandler

    override val screenPath: String get() = workflowName

    /**
     * Both success-message property names are null when the profile has no
     * simpleCommissioningWorkflowConfiguration. The lookups that use them then fall back to "-"
     * only if getPropertyByName returns null.
     */
    private val successNameProperty: String?
        get() = activityHost.fullUiProfile.simpleCommissioningWorkflowConfiguration?.successMessageNameDeviceProperty

    private val successSerialNumberProperty: String?
        get() = activityHost.fullUiProfile.simpleCommissioningWorkflowConfiguration?.successMessageSerialNumberDeviceProperty

    /**
     * Last stage of the chain, reached from writeAndVerifyAsync. The device is recorded before the
     * state changes, so a success message built afterwards finds it at entry 0 of
     * commissionedDevices.
     */
    private val writeCallback = object : CyclicConfigurationUpdater.UpdateCallback {
        override fun onSuccess(updateConfiguration: DeviceConfiguration) {
            activityHost.hideOverlayMessage()
            recordCommissionedDevice(updateConfiguration);
            logCommissioningEvent(true, updateConfiguration)
            activityHost.sendConfigUpdateToCloud(updateConfiguration)
            activityHost.showLoading()
            activityHost.changeState(CommissioningState.SIMPLE_COMMISSIONING_SUCCESSFUL)
        }

        // Logs no configuration here, so the event context carries the message but no target
        // serial number.
        override fun onFailure(e: Exception) {
            activityHost.hideOverlayMessage()
            logCommissioningEvent(false, message = "Write Target Device Failed: ${e.message}")
            activityHost.handleTransmitError(e)
        }
    }
    /**
     * Receives the target read started by writeConfiguration. Checks run in order, and the first
     * one that fails ends the callback without writing.
     */
    private val readTargetCallback = object : CyclicConfigurationUpdater.UpdateCallback {
        // Devices with a different data or header version are of a different type
        private fun hasTypeAndHeaderDifferent(
            sourceConfiguration: DeviceConfiguration, targetConfiguration: DeviceConfiguration
        ): Boolean {
            return sourceConfiguration.profile.dataVersion != targetConfiguration.profile.dataVersion ||
                sourceConfiguration.profile.headerVersion != targetConfiguration.profile.headerVersion
        }

        override fun onSuccess(updateConfiguration: DeviceConfiguration) {
            // The checks and the later write both use this copy.
            val writeTarget = updateConfiguration.copy()

            if (hasTypeAndHeaderDifferent(activityHost.currentConfiguration, writeTarget)) {
                // For example, dataVersion 0x1A2B and headerVersion 5 give "DDV: 0x001A2B DHV
                // 0x05". %06X pads to six hex digits and %02X pads to two.
                val shouldBe = "DDV: 0x%06X DHV 0x%02X".format(
                    activityHost.currentConfiguration.profile.dataVersion,
                    activityHost.currentConfiguration.profile.headerVersion
                )
                val isNow = "DDV: 0x%06X DHV 0x%02X".format(
                    writeTarget.profile.dataVersion,
                    writeTarget.profile.headerVersion
                )
                // This calls the callback's own onFailure, so the mismatch is logged as a read
                // failure and passed to handleTransmitError.
                onFailure(ConfigurationException.WrongDeviceTypeException(shouldBe, isNow))
                return
            }

            // The target's ready state must equal the source's; a mismatch is reported with the
            // WRONG_POWER_STATE remedy.
            if (writeTarget.isReady != activityHost.currentConfiguration.isReady) {
                onFailure(
                    ConfigurationException("Power state does not match", ConfigurationException.ErrorRemedy.WRONG_POWER_STATE)
                )
                return
            }
            // Every mismatching property is collected rather than stopping at the first one, so
            // the log names each of them.
            val wrongEnforcedValues: MutableList<DeviceProperty> = ArrayList()
            // Enforced values are compared against the configuration being edited
            // (currentEditedConfiguration), not against the one read (currentConfiguration).
            for (deviceProperty in enforcedProperties) {
                val sourceDevicePropertyValue =
                    activityHost.currentEditedConfiguration.getPropertyValue(deviceProperty)
                val targetDevicePropertyValue = writeTarget.getPropertyValue(deviceProperty)
                if (sourceDevicePropertyValue != targetDevicePropertyValue) {
                    wrongEnforcedValues.add(deviceProperty)
                }
            }
            // This path does not use onFailure. It logs the target's serial number and moves to
            // ERROR_WRITING_TO_DIFFERENTLY_CONFIGURED_DEVICE instead of calling
            // handleTransmitError.
            if (wrongEnforcedValues.isNotEmpty()) {
                val logObject=wrongEnforcedValues.joinToString(
                    prefix = "In order to transfer configuration data property values must be equal: ",
                    transform = { element -> "Property ${element.name} has different values on source and target device."  }
                )
                logger.error(logObject)
                logCommissioningEvent(false, writeTarget, logObject)
                this@SimpleCommissioningControllerImpl.activityHost.hideOverlayMessage()
                this@SimpleCommissioningControllerImpl.activityHost.changeState(CommissioningState.ERROR_WRITING_TO_DIFFERENTLY_CONFIGURED_DEVICE)
            } else {
                writeTargetConfiguration(writeTarget)
            }
        }

        override fun onFailure(e: Exception) {
            this@SimpleCommissioningControllerImpl.activityHost.hideOverlayMessage()
            logCommissioningEvent(false, message = "Read Target Device Failed: ${e.message}")
            this@SimpleCommissioningControllerImpl.activityHost.handleTransmitError(e)
        }
    }

    /**
     * The same filter drives both the copy and the write, so only selected properties change. Any
     * other properties read from the target keep the target's values.
     */
    private fun writeTargetConfiguration(updateConfiguration: DeviceConfiguration) {
        val writtenDeviceProperties = selectedProperties.getWrittenDeviceProperties()
        val writePropertyFilter: (DeviceProperty) -> Boolean = { deviceProperty -> writtenDeviceProperties.contains(deviceProperty) }
        copyFilteredProperties(
            updateConfiguration, activityHost.currentConfiguration, writePropertyFilter
        )
        // The outcome arrives on writeCallback.
        cyclicConfigurationUpdater.writeAndVerifyAsync(
            updateConfiguration,
            writePropertyFilter,
            DevicePropertyFilter.NO_PROPERTIES,
            writeCallback,
            CloudEventLoggingSettings.fromContext(createLogValue()),
            ConfigurationValidator.createDefault()
        )
    }
    private fun isFixedProperty(deviceProperty:DeviceProperty?):Boolean{
        // Matches by name only, against the list from ProfilePropertyNames.
        return ProfilePropertyNames.fixedPropertyNames().any {name->name ==  deviceProperty?.name}
    }
    private fun isSuccessMessageProperty(deviceProperty:DeviceProperty?):Boolean{
        // Includes the two configured success-message properties in the target read, so the
        // written configuration holds their values when recordCommissionedDevice runs.
        return deviceProperty?.name == successNameProperty || deviceProperty?.name == successSerialNumberProperty
    }
    /**
     * A property is read from the target if it is enforced, fixed or needed for the success
     * message; all other properties are skipped.
     */
    private fun isPropertyIncluded(deviceProperty:DeviceProperty):Boolean{
            return enforcedProperties.contains(deviceProperty) || isFixedProperty(deviceProperty)||isSuccessMessageProperty(deviceProperty)
    }

    override fun writeConfiguration() {
        // Entry point of the read, check and write chain; every later step runs from the
        // callbacks.
        cyclicConfigurationUpdater.readAsync(readFilter = { deviceProperty->isPropertyIncluded(deviceProperty)}, readTargetCallback,
            CloudEventLoggingSettings.fromContext(createLogValue()))
    }

    /**
     * A configured success picture is resolved through fileLoader in LENIENT mode relative to the
     * device profile source. Otherwise the built-in ic_success drawable is used.
     */
    override fun showSuccess() {
        val completedImageResId=activityHost.fullUiProfile.simpleCommissioningWorkflowConfiguration?.successPicture
        if(completedImageResId != null){
            val defaultDeviceProfile=activityHost.fullUiProfile.deviceProfile.source
            setInformationViewVisible(
                visible = true,
                imageUri = fileLoader.getUriForMode(completedImageResId,defaultDeviceProfile,ProfileFileLoader.LoadMode.LENIENT),
                msg = buildSuccessMessage(),
            )
        }else {
            setInformationViewVisible(
                visible = true,
                imageRes = R.drawable.ic_success,
                msg = buildSuccessMessage(),
            )
        }
    }

    /**
     * Reads name and serial number from the written configuration. An unknown property gives "-",
     * and an empty value also becomes "-" through valueOrDash.
     */
    fun recordCommissionedDevice(updateConfiguration: DeviceConfiguration) {
        val nameDeviceProperty=updateConfiguration.profile.getPropertyByName(successNameProperty)
        val deviceName: String=(nameDeviceProperty?.let { valueOrDash(updateConfiguration.getPropertyValue(nameDeviceProperty)) }) ?: "-"
        val serialNumberDeviceProperty=updateConfiguration.profile.getPropertyByName(successSerialNumberProperty)
        val serialNumber: String=(serialNumberDeviceProperty?.let { valueOrDash(updateConfiguration.getPropertyValue(serialNumberDeviceProperty)) }) ?: "-"
        commissionedDevices.add(0,DeviceCommissioned(serialNumber, deviceName))
    }

    /**
     * Clears earlier checkbox state and installs the presenter as selection helper before
     * switching to the commissioning profile, so the user can select again.
     */
    override fun showConfiguration() {
        selectedProperties.clearCheckBoxes()
        selectedProperties.activity.configurationUi.setSelectionHelper(selectedProperties)
        activityHost.changeUiProfile(buildCommissioningProfile())
    }

    @AnalyticsEvent
    fun getReadTargetDeviceCallbackForTesting(): CyclicConfigurationUpdater.UpdateCallback {
        return readTargetCallback
    }

    private fun valueOrDash(value:Any?):String{
        // Only an empty string becomes "-". A null value turns into the text "null", because
        // toString on a null Any? returns "null".
        return value.toString().ifEmpty { "-" }
    }

    /**
     * Flattens the sections of every screen into one list and keeps only the parameters the
     * predicate accepts. A section left with no parameters is dropped; a kept one copies its
     * title, expansion and visibility.
     */
    private fun buildProfile(displayParameterShouldBeVisible: (DisplayParameter) -> Boolean):UiProfile{
        val nextScreenSections:List<Section> = buildList {
            for(screen in activityHost.fullUiProfile.screens){
                for(section in screen.sections){
                    val displayParameters=buildList {
                        for(displayParameter in section.parameters){
                            if(displayParameterShouldBeVisible(displayParameter))add(displayParameter)
                        }
                    }
                    if(displayParameters.isNotEmpty()){
                        add(
                                Section.Builder()
                                        .addParameters(displayParameters)
                                        .setTitle(section.title)
                                        .setExpansion(section.expansion)
                                        .setIsVisible(section.isVisible)
                                        .build())
                    }
                }
            }
        }
        return createCustomUiConfigurationFor(nextScreenSections)
    }

    /**
     * The commissioning view shows visible, non-excluded parameters. The success profile also
     * requires the parameter to be selected, so the review lists only what is written.
     */
    fun buildCommissioningProfile(): UiProfile = buildProfile{displayParameter->activityHost.configurationUi.configurationEditor.isParameterVisible(displayParameter) && !isExcluded(displayParameter)}
    fun buildSuccessProfile(): UiProfile = buildProfile{displayParameter->activityHost.configurationUi.configurationEditor.isParameterVisible(displayParameter) && !isExcluded(displayParameter) && selectedProperties.isSelected(displayParameter)}

    /**
     * Removes the selection helper before showing the profile that is limited to selected
     * parameters.
     */
    override fun showReview() {
        activityHost.configurationUi.setSelectionHelper(null)
        activityHost.changeUiProfile(buildSuccessProfile())
    }

    /** The write has started (WRITING): its progress runs until the result comes. */
    override fun showProgress() {
        startReadWriteProgressBar()
    }

    /** The success information shown by showSuccess; hidden when the success screen is left. */
    override fun setStatusVisible(visible: Boolean) {
        setInformationViewVisible(visible)
    }

    /**
     * Delegates entirely to the configuration UI's validity check.
     */
    fun canProceed(): Boolean {
        return activityHost.configurationUi.isValid()
    }

    fun hasSelectedProperties(): Boolean {
        return selectedProperties.hasSelection()
    }

    /**
     * Unlike cancelWorkflow, this discards edits in the configuration UI but leaves the selection
     * in place; both refresh the NFC manager.
     */
    fun finishWorkflow() {
        activityHost.configurationUi.onDiscardRequested()
        activityHost.nfcDeviceComManager.refresh()
    }

    fun cancelWorkflow() {
        selectedProperties.clearSelection()
        activityHost.nfcDeviceComManager.refresh()
    }

    /**
     * The source name and serial number come from currentConfiguration, and the target's from
     * commissionedDevices entry 0. With no recorded device, the last two format arguments are
     * null.
     */
    private fun buildSuccessMessage(): String {
        val sourceDevice=commissionedDevices.getOrNull(0)
        val deviceNameProperty=activityHost.currentConfiguration.profile.getPropertyByName(successNameProperty)
        val sourceDeviceName=deviceNameProperty?.let { deviceProperty-> valueOrDash(activityHost.currentConfiguration.getPropertyValue(deviceProperty)) }?: "-"
        val serialNumberDeviceProperty=activityHost.currentConfiguration.profile.getPropertyByName(successSerialNumberProperty)
        val sourceSerialNumber=serialNumberDeviceProperty?.let { deviceProperty-> valueOrDash(activityHost.currentConfiguration.getPropertyValue(deviceProperty)) }?: "-"
        val completedMessage=activityHost.getString(R.string.simple_commissioning_successful_message)
        return completedMessage.format(sourceDeviceName,sourceSerialNumber,sourceDevice?.deviceName,sourceDevice?.serialNumber)
    }


    /**
     * First gathers the source profile's properties that pass the filter, then sets each value on
     * the target. SET_DIRTY_FLAG_IF_CHANGED marks only values that actually change.
     */
    private fun copyFilteredProperties(
        targetConfiguration: DeviceConfiguration, sourceConfiguration: DeviceConfiguration, writePropertyFilter: (DeviceProperty) -> Boolean
    ) {
        val writtenDeviceProperties= mutableListOf<DeviceProperty>()
        for(deviceProperty:DeviceProperty in sourceConfiguration.profile.properties) {
            if(writePropertyFilter(deviceProperty)){
                writtenDeviceProperties.add(deviceProperty);
            }
        }
        for(deviceProperty in writtenDeviceProperties){
            targetConfiguration.setPropertyValue(deviceProperty,sourceConfiguration.getPropertyValue(deviceProperty),ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
        }
    }


    /**
     * For example, message "X", a target serial and enforced properties A and B give "X", "Target
     * serial number: …", "Enforced device properties on source device : [A, B]" and the selected
     * list, one per line. The event is logged against activityHost.deviceConfiguration, not the
     * target.
     */
    private fun logCommissioningEvent(
        success: Boolean, updateConfiguration: DeviceConfiguration? = null, message: String? = null
    ) {
        val context = buildString {
            if (message != null) {
                append(message)
                append("\n")
            }
            updateConfiguration?.let {
                append("Target serial number: ${it.serialNumber}\n")
            }
            append(
                enforcedProperties.joinToString(
                    prefix = "Enforced device properties on source device : [",
                    transform = { property -> property.name },
                    postfix = "]\n",
                    separator = ", "
                )
            )
            append(
                selectedProperties.getWrittenDeviceProperties().joinToString(
                    prefix = "Selected device properties that should be written: [",
                    transform = { property -> property.name },
                    postfix = "]\n",
                    separator = ", "
                )
            )
        }
        eventLogHandler.logEventResult(
            AssistantEventLogEntry.EventId.SIMPLE_COMMISSIONING,
            success,
            activityHost.deviceConfiguration,
            CloudEventLoggingSettings.SimpleLoggingContext(context)
        )
    }
    private fun isExcluded(displayParameter:DisplayParameter):Boolean{
        // Rebuilt on every call. Without a workflow configuration or exclusion list the set is
        // empty, and nothing is excluded.
        val excludeDisplayParameters:Set<DisplayParameter> = activityHost.fullUiProfile.simpleCommissioningWorkflowConfiguration?.excludeDisplayParameters?.toSet() ?: emptySet()
        return excludeDisplayParameters.contains(displayParameter);
    }


    /**
     * Compares by identity; SIMPLE_COMMISSIONING_SUCCESSFUL is the only supported state.
     */
    override fun isStateSupported(state: CalibrationStatus): Boolean {
        return state === CommissioningState.SIMPLE_COMMISSIONING_SUCCESSFUL
    }

    companion object {
        /**
         * Used to log enforced-property mismatches found in readTargetCallback.
         */
        private val logger: LogManager.TagLogger = LogManager.TagLogger(SimpleCommissioningControllerImpl::class.java)
    }
}
