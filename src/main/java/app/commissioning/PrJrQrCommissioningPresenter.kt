/*
 * Runs a multi-step device commissioning workflow for the activity's state machine: it offers
 * application buttons, builds custom UI profiles from workflow steps, and reads from and writes to
 * devices through a cyclic configuration updater. Each read or write passes a callback that acts
 * only while the activity is still in the matching read or write state, so late results are
 * dropped. On success the callbacks move the activity to the next state, such as
 * AdvancedConfigurationState or SuccessState. Serial numbers of devices handled in each step are
 * kept by step index and passed into the device filter used in later steps.
 */
package app.commissioning

import android.app.Activity
import android.app.AlertDialog
import androidx.annotation.StringRes
import app.commissioning.states.AdvancedConfigurationState
import app.commissioning.states.BaseState
import app.commissioning.states.BasicConfigurationState
import app.commissioning.states.ReadNewDeviceState
import app.commissioning.states.SelectApplicationState
import app.commissioning.states.SuccessState
import app.commissioning.states.WriteState
import app.connection.CloudEventLoggingSettings
import app.connection.ConfigurationException
import app.connection.ConfigurationValidator
import app.connection.RestrictedDeviceSet
import app.device.command.CyclicConfigurationUpdater
import app.device.config.DeviceConfiguration
import app.display.ChangeSetFlag
import app.ui.assistant.AssistantController
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.model.ui.DhvDdv
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.PrJrQrApplicationConfiguration
import ch.evvarix.nfcapp.model.ui.PrJrQrApplicationSelectionConfiguration
import ch.evvarix.nfcapp.model.ui.PrJrQrCommissioningConfiguration
import ch.evvarix.nfcapp.model.ui.ProfileOverrides
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.StepCount
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.model.ui.WorkflowStep
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.ProfilePropertyNames
import ch.evvarix.nfcapp.ui.activities.ActivityState
import ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning.PrJrQrCommissioningActivity
import ch.ergon.android.util.LogManager

/**
 * Joins the AssistantController base, which takes the activity and the cloud objects, with the
 * CommissioningController callbacks that the activity's states call.
 */
class PrJrQrCommissioningPresenter(
    activity: PrJrQrCommissioningActivity,
    networkStateListener: CloudInitializer,
    cloudConnector: CloudConnectorFactory,
    private val logEventHandler: AssistantEventLogEventHandler,
    private val cyclicConfigurationUpdater: CyclicConfigurationUpdater,
    val deviceProfileFactory: DeviceProfileFactory
    ):
    AssistantController(activity, networkStateListener, cloudConnector),
    CommissioningController
{
    // Kept as the concrete activity type so the presenter can reach its main configurations,
    // current state, configuration UI and UI profile directly.
    override val activityHost: PrJrQrCommissioningActivity = activity

    override val eventLogHandler: AssistantEventLogEventHandler
        get() = logEventHandler

    override val screenPath: String
        get() = screenName

    // Looked up from the activity's full UI profile on every access. It throws
    // IllegalArgumentException when the profile has none, so workflow lookup in startApplication
    // fails at once.
    override val commissioningConfiguration: PrJrQrCommissioningConfiguration
        get() = activityHost.fullUiProfile.prJrQrCommissioningConfiguration
            ?: throw IllegalArgumentException("UI Profile does not have a prJrQrCommissioningConfiguration")

    private val screenName = "prJrQrCommissioning"

    // Maps a step index (WorkflowStep.currentStep) to the serial number of the device written or
    // verified in that step. It is filled in writeConfiguration's success callback and read by
    // createSupportedDeviceFilter. A later success in the same step replaces the entry.
    val serialNumbers = HashMap<Int, SerialNumber>()

    companion object {
        private val logger = LogManager.TagLogger(PrJrQrCommissioningPresenter::class.java)

        // A property counts as writable when the step's filter includes it, when it is named
        // DeviceMpSerialNumber, or when its name is in ProfilePropertyNames.all. Those last two
        // pass even if the filter excludes them. The result is the writable predicate given to
        // writeAndVerifyAsync.
        private fun isWritableProperty(writePropertyFilter: DevicePropertyFilter, property: DeviceProperty): Boolean {
            return writePropertyFilter.includes(property)
                || (property.name == "DeviceMpSerialNumber")
                || ProfilePropertyNames.all.contains(property.name)
        }

        private fun isPropertyInSet(propertyNames: Set<String>, property: DeviceProperty): Boolean {
            return propertyNames.contains(property.name)
        }

        // A button action for one application. If it has a nextSelection, the activity moves to
        // another selection state. Otherwise the workflow's first step opens in
        // BasicConfigurationState.
        private fun startApplication(
            config: PrJrQrApplicationConfiguration,
            presenter: PrJrQrCommissioningPresenter,
            context: Activity,
            otherConfig: DeviceConfiguration,
            thisConfig: DeviceConfiguration
        ) {
            if (config.nextSelection != null) {
                presenter.activityHost.changeState( SelectApplicationState(config.nextSelection) )
            }
            else {
                // Throws if the application has no workflow in the commissioning configuration, so
                // every application without nextSelection must define one.
                val workflow = config.workflow(presenter.commissioningConfiguration)
                    ?: throw IllegalArgumentException("No workflow for application '${config.name.en}'")

                // Kept as a lambda so it can run either straight away or from the warning dialog's
                // continue button. The title falls back to the application name when the workflow
                // has no subtitle. first() throws if the workflow has no steps.
                val startWorkflow = {
                    val workflowName = workflow.subtitle ?: config.name
                    val newState = BasicConfigurationState(workflowName, workflow.workflowSteps.first())
                    presenter.activityHost.changeState(newState)
                }

                // If the workflow has a warning, a dialog that cannot be cancelled asks for
                // confirmation. The back button only dismisses it, so the user stays on the
                // selection. The run branch is reached only when warning is null.
                workflow.warning?.also { warning ->
                    AlertDialog.Builder(presenter.activityHost)
                        .setMessage(warning.getTranslation(presenter.activityHost.resources))
                        .setNegativeButton(R.string.toolbar_button_back) { _, _ -> }
                        .setPositiveButton(R.string.workflow_continue_button_text) { _, _ ->
                            startWorkflow()
                        }
                        .setCancelable(false)
                        .show()

                } ?: run {
                    startWorkflow()
                }
            }
        }

        // True only for properties that appear on the screen and were changed in the
        // configuration. Example: outputs {A, B} with only B edited means only B is written.
        private fun isPropertyConfigured(
            properties: Set<DeviceProperty>,
            configuration: DeviceConfiguration,
            property: DeviceProperty
        ) = properties.contains(property) && configuration.isPropertyDirty(property)
    }

    // Sets each override for the configuration's profile and marks a property dirty only when its
    // value changes. On any exception it logs and stops, so overrides already set stay applied and
    // the rest are skipped.
    private fun applyProfileOverrides(deviceConfiguration: DeviceConfiguration, overrides: ProfileOverrides) {
        try {
            for ((propertyName, propertyValue) in overrides.getOverridesFor(deviceConfiguration.profile)) {
                deviceConfiguration.setProperty(propertyName, propertyValue, ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
            }
        } catch (e: Exception) {
            logger.reportException(e, "Failed to apply overrides to profile ${deviceConfiguration.profile.name}")
        }
    }

    // Starts from a copy of the freshly read configuration and takes only the listed properties'
    // values from configurationToWrite. All other properties keep the values read from the device.
    private fun copyProperties(
        configuration: DeviceConfiguration,
        configurationToWrite: DeviceConfiguration,
        propertiesToWrite: Set<DeviceProperty>
    ): DeviceConfiguration {
        val writtenConfiguration = configuration.copy()

        for (property in propertiesToWrite) {
            writtenConfiguration.setPropertyValue(property,
                configurationToWrite.getProperty(property.name),
                ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
        }

        return writtenConfiguration
    }

    // Compares the device's isReady with the main initial configuration's. On a mismatch it
    // reports a WRONG_POWER_STATE error through the activity and returns false, so callers stop
    // processing that result.
    private fun checkPowerState(newConfiguration: DeviceConfiguration): Boolean {
        if (newConfiguration.isReady != activityHost.mainInitialConfiguration.isReady) {
            activityHost.handleTransmitError( ConfigurationException("Power state did not match power state of original device",
                ConfigurationException.ErrorRemedy.WRONG_POWER_STATE))
            return false
        }

        return true
    }

    // Builds one section holding one warning parameter, whose HTML message is filled with the
    // device-letter string and then the count string.
    private fun createMultiDeviceMessageSections(@StringRes count: Int, @StringRes device: Int): List<Section> {
        val message = activityHost.resources.getString(
            R.string.pr_jr_qr_commissioning_commission_multiple_devices_message_html,
            activityHost.resources.getString(device),
            activityHost.resources.getString(count))

        val parameter = DisplayParameter.Builder(activityHost.fullUiProfile.deviceProfile)
            .setDisplayTitle(TranslatedString.of(message))
            .setDisplayType(DisplayParameter.DisplayType.WARNING)
            .build()

        return listOf(
            Section.Builder()
                .addParameter(parameter)
                .build()
        )
    }

    // ONE adds no banner. TWO labels step 0 as device A and any other step as device B. The when
    // must cover every StepCount value.
    private fun getStepSections(stepCount: StepCount, currentStep: Int): List<Section> {
        return when (stepCount) {
            StepCount.ONE -> listOf()
            StepCount.TWO -> {
                val deviceLetter = when (currentStep) {
                    0 -> R.string.pr_jr_qr_commissioning_device_a
                    else -> R.string.pr_jr_qr_commissioning_device_b
                }

                createMultiDeviceMessageSections(R.string.pr_jr_qr_commissioning_two, deviceLetter)
            }
        }
    }

    // Picks the first screen with the CONFIGURATION layout. It throws IllegalStateException if the
    // profile has none.
    private fun findConfigurationScreen(configurationScreen: UiProfile): Screen {
        return configurationScreen.screens.find { it.layout == Screen.ScreenLayout.CONFIGURATION }
            ?: throw IllegalStateException("The UI profile must have a configuration screen")
    }

    // The set of all output device properties of all parameters in the sections. Properties shared
    // by several parameters appear once.
    private fun collectOutputProperties(sections: List<Section>) = sections
        .flatMap { it.parameters }
        .flatMap { it.getOutputDeviceProperties() }
        .toSet()

    // A button parameter whose action calls startApplication with this presenter.
    private fun createApplicationParameter(applicationConfiguration: PrJrQrApplicationConfiguration): DisplayParameter {
        return DisplayParameter.Builder(activityHost.fullUiProfile.deviceProfile)
            .setDisplayTitle(applicationConfiguration.name)
            .setDisplayType(DisplayParameter.DisplayType.BUTTON)
            .setDpButtonAction { context, otherConfig, thisConfig ->
                startApplication(applicationConfiguration, this, context, otherConfig, thisConfig)
            }
            .build()
    }

    // A non-expandable titled section. It holds the optional message as a warning first, then one
    // button per application in list order.
    private fun createSelectionSection(selectionConfiguration: PrJrQrApplicationSelectionConfiguration): Section {
        val sectionBuilder = Section.Builder()
            .setTitle(selectionConfiguration.sectionTitle)
            .setExpansion(Section.Expansion.DISABLED)

        if (selectionConfiguration.message != null) {
            sectionBuilder.addParameter(
                DisplayParameter.Builder(activityHost.fullUiProfile.deviceProfile)
                    .setDisplayTitle(selectionConfiguration.message)
                    .setDisplayType(DisplayParameter.DisplayType.WARNING)
                    .build()
            )
        }

        sectionBuilder.addParameters(selectionConfiguration.applications.map { createApplicationParameter(it) })

        return sectionBuilder.build()
    }

    // Puts the step's multi-device banner in front of the given sections and builds a custom UI
    // profile from them. It then applies the two configurations, sets the visible parameters and
    // switches the UI profile, in that order.
    private fun applyStepSections(
        step: WorkflowStep,
        configurationSections: List<Section>,
        uiProfile: UiProfile,
        initialConfiguration: DeviceConfiguration,
        editedConfiguration: DeviceConfiguration,
        parametersToIgnoreExpertModeFor: Set<DisplayParameter>
    ) {
        val sections = getStepSections(step.stepDefinition.stepCount, step.currentStep) + configurationSections
        val customUiConfiguration = createCustomUiConfigurationFor(sections, uiProfile)

        activityHost.applyConfigurations(initialConfiguration, editedConfiguration)
        activityHost.configurationUi.setVisibleParameters(parametersToIgnoreExpertModeFor)
        activityHost.changeUiProfile(customUiConfiguration)
    }

    // Used for a non-write step while the edited configuration is not ready. It reads the device
    // with all properties, then writes only the named properties, taking their values from the
    // passed configuration and every other value from the device as read.
    private fun readAndWriteProperties(propertyNames: Set<String>, step: WorkflowStep, configuration: DeviceConfiguration) {
        val cloudEventSettings = CloudEventLoggingSettings.fromContext(createLogValue())

        val updateCallback = object: CyclicConfigurationUpdater.UpdateCallback {
            override fun onSuccess(updatedConfiguration: DeviceConfiguration) {
                // Proceeds only while still in WriteState and only if the power state matches. A
                // callback arriving after the state changed is ignored.
                if (activityHost.currentState() is WriteState && checkPowerState(updatedConfiguration)) {
                    activityHost.sendDeviceDataSampleToCloud(updatedConfiguration)

                    // Names the read device's profile does not know are dropped, so they are never
                    // written.
                    val propertiesToWrite = propertyNames
                        .mapNotNull { updatedConfiguration.profile.getPropertyByName(it) }
                        .toSet()

                    val copiedConfiguration = copyProperties(updatedConfiguration, configuration, propertiesToWrite)

                    // Only the copied properties pass the filter. The write itself uses
                    // noValidation, while the read was limited by the step's device filter.
                    writeConfiguration(
                        DevicePropertyFilter { propertiesToWrite.contains(it) },
                        step,
                        copiedConfiguration,
                        ConfigurationValidator.noValidation()
                    )
                }
            }

            override fun onFailure(e: Exception) {
                if (activityHost.currentState() is WriteState) {
                    activityHost.handleTransmitError(e)
                }
            }
        }

        // The read is limited to the device set from createSupportedDeviceFilter and uses the
        // configuration's lock state.
        cyclicConfigurationUpdater.readSimulatedAsync(
            configuration,
            DevicePropertyFilter.ALL_PROPERTIES,
            updateCallback,
            configuration.isLocked,
            cloudEventSettings,
            createSupportedDeviceFilter(step)
        )
    }

    // Allowed profiles are the step's compatible profiles plus the main UI profile's device
    // profile wrapped in DhvDdv, with duplicates removed by toSet.
    private fun createSupportedDeviceFilter(step: WorkflowStep): RestrictedDeviceSet {
        // serial numbers of the devices handled in the previous steps
        val knownSerialNumbers = (0..<step.currentStep).mapNotNull { serialNumbers[it] }
        return RestrictedDeviceSet(knownSerialNumbers, (step.stepDefinition.compatibleProfiles + DhvDdv(activityHost.fullUiProfile.deviceProfile)).toSet())
    }

    // Writes and verifies the filtered properties. When a result arrives while the activity is
    // still in WriteState, it records the serial, reports to the cloud and moves to SuccessState.
    private fun writeConfiguration(
        writePropertyFilter: DevicePropertyFilter,
        step: WorkflowStep,
        configurationToWrite: DeviceConfiguration,
        supportedDeviceFilter: ConfigurationValidator
    ) {
        val cloudEventSettings = CloudEventLoggingSettings.fromContext(createLogValue())

        val updateCallback = object: CyclicConfigurationUpdater.UpdateCallback {
            override fun onSuccess(updatedConfiguration: DeviceConfiguration) {
                val state = activityHost.currentState()

                if (state is WriteState) {
                    // The entry is kept only when the device reports a serial number; a null
                    // leaves any earlier entry for this step unchanged.
                    if (updatedConfiguration.serialNumber != null) {
                        serialNumbers[step.currentStep] = updatedConfiguration.serialNumber!!
                    }

                    // A write step sends a config update and shows the written configuration. Any
                    // other step only sends a data sample.
                    if (step.isWriteStep) {
                        activityHost.sendConfigUpdateToCloud(updatedConfiguration)
                        activityHost.applyConfiguration(updatedConfiguration)
                    }
                    else {
                        activityHost.sendDeviceDataSampleToCloud(updatedConfiguration)
                    }

                    activityHost.showLoading()
                    // SuccessState wraps the write state, which isStateSupported then checks for a
                    // following step.
                    activityHost.changeState( SuccessState(state) )
                }
            }

            override fun onFailure(e: Exception) {
                if (activityHost.currentState() is WriteState) {
                    activityHost.handleTransmitError(e)
                }
            }
        }

        // While the write runs, the activity shows the main initial and edited configurations,
        // even when configurationToWrite came from elsewhere, for example showWriteWithProfile.
        activityHost.applyConfigurations(activityHost.mainInitialConfiguration, activityHost.mainEditedConfiguration)

        cyclicConfigurationUpdater.writeAndVerifyAsync(
            configurationToWrite,
            writePropertyFilter,
            { isWritableProperty(writePropertyFilter, it) },
            updateCallback,
            cloudEventSettings,
            supportedDeviceFilter
        )
    }

    // Only the success state of the workflow's last step, one with no nextStep, is handled here.
    override fun isStateSupported(state: ActivityState): Boolean {
        return state is SuccessState && state.step.nextStep == null
    }

    /** A read or write step has been entered: its progress starts afresh. */
    override fun resetScreen() {
        startReadWriteProgressBar()
    }

    override fun showResultScreen(visible: Boolean, icon: Int?, messageResId: Int?) {
        setInformationViewVisible(visible, imageRes = icon, msgRes = messageResId)
    }

    // Writes the names of the properties output by the step's sections, plus the step's override
    // keys.
    override fun showWriteStep(step: WorkflowStep) {
        val configurationSections = step.sections
        // The step's overrides are written with its sections' values.
        val outputProperties = collectOutputProperties(configurationSections).map { it.name }.toSet() + step.overrides.values.keys

        // A non-write step whose edited configuration is not ready goes through read-then-write.
        // Otherwise the main edited configuration is written directly.
        if (!step.isWriteStep && !activityHost.mainEditedConfiguration.isReady) {
            readAndWriteProperties(outputProperties, step, activityHost.mainEditedConfiguration)
        }
        else {
            val writePropertyFilter = DevicePropertyFilter { isPropertyInSet(outputProperties, it) }
            // Write steps skip device validation. Other steps restrict the device to known serials
            // and compatible profiles.
            val supportedDeviceFilter = if (step.isWriteStep) ConfigurationValidator.noValidation() else createSupportedDeviceFilter(step)
            writeConfiguration(writePropertyFilter, step, activityHost.mainEditedConfiguration, supportedDeviceFilter)
        }
    }

    // Reads the next device with the main initial configuration as the basis, limited by the
    // step's device filter. On success it opens advanced configuration for that device.
    override fun showReadStep(step: WorkflowStep) {
        val cloudEventSettings = CloudEventLoggingSettings.fromContext(createLogValue())

        val updateCallback = object: CyclicConfigurationUpdater.UpdateCallback {
            override fun onSuccess(updatedConfiguration: DeviceConfiguration) {
                val state = activityHost.currentState()

                if (state is ReadNewDeviceState && checkPowerState(updatedConfiguration)) {
                    activityHost.sendDeviceDataSampleToCloud(updatedConfiguration)

                    // Overrides go onto a copy, so the read configuration stays the initial one
                    // and the copy, marked dirty where changed, becomes the edited one.
                    val configurationCopy = updatedConfiguration.copy()
                    applyProfileOverrides(configurationCopy, step.overrides)

                    activityHost.showLoading()

                    // The UI profile comes from the read device's profile, which may differ from
                    // the main one.
                    val uiProfile = deviceProfileFactory.getUiProfile(updatedConfiguration.profile)
                    // The cast needs the current ReadNewDeviceState to also be a
                    // BasicConfigurationState; otherwise it throws ClassCastException.
                    activityHost.changeState(
                        AdvancedConfigurationState(
                            updatedConfiguration,
                            configurationCopy,
                            uiProfile,
                            state as BasicConfigurationState
                        )
                    )
                }
            }

            override fun onFailure(e: Exception) {
                if (activityHost.currentState() is ReadNewDeviceState) {
                    activityHost.handleTransmitError(e)
                }
            }
        }

        cyclicConfigurationUpdater.readSimulatedAsync(
            activityHost.mainInitialConfiguration,
            DevicePropertyFilter.ALL_PROPERTIES,
            updateCallback,
            activityHost.mainInitialConfiguration.isLocked,
            cloudEventSettings,
            createSupportedDeviceFilter(step)
        )
    }

    // Shows the device profile's own configuration screen under the step's banner instead of the
    // step's sections.
    override fun showAdvancedConfiguration(
        step: WorkflowStep,
        uiProfile: UiProfile,
        initialConfiguration: DeviceConfiguration,
        editedConfiguration: DeviceConfiguration
    ) {
        val configurationScreen = findConfigurationScreen(uiProfile)

        val basicConfigurationParameters = step.sections.flatMap { it.parameters }
        // Visible parameters are the device-profile parameters whose names match the step's basic
        // parameters. Names the profile lacks are dropped.
        val advancedConfigurationParameters = basicConfigurationParameters.mapNotNull { uiProfile.getParameter(it.name) }.toSet()

        applyStepSections(
            step,
            configurationScreen.sections,
            uiProfile,
            initialConfiguration,
            editedConfiguration,
            advancedConfigurationParameters
        )
    }

    // Writes only the screen's properties that the user changed, with no device validation.
    override fun showWriteWithProfile(step: WorkflowStep, uiProfile: UiProfile, configuration: DeviceConfiguration) {
        val configurationScreen = findConfigurationScreen(uiProfile)
        val outputProperties = collectOutputProperties(configurationScreen.sections)
        val writePropertyFilter = DevicePropertyFilter { p: DeviceProperty -> isPropertyConfigured(outputProperties, configuration, p) }

        writeConfiguration(writePropertyFilter, step, configuration, ConfigurationValidator.noValidation())
    }

    // Builds one section per selection configuration. The main configurations are applied before
    // the UI profile is switched.
    override fun showApplicationSelection(configurations: List<PrJrQrApplicationSelectionConfiguration>) {
        val sections = configurations.map { createSelectionSection(it) }
        val customUiConfiguration = createCustomUiConfigurationFor(sections)

        activityHost.applyConfigurations(activityHost.mainInitialConfiguration, activityHost.mainEditedConfiguration)
        activityHost.changeUiProfile(customUiConfiguration)
    }

    // With resetConfiguration, visible parameters are cleared and captureConfigurations runs
    // before the step's overrides are applied to the main edited configuration. Every parameter of
    // the step's sections is then made visible.
    override fun showBasicConfiguration(step: WorkflowStep, resetConfiguration: Boolean) {
        activityHost.applyConfigurations(activityHost.mainInitialConfiguration, activityHost.mainEditedConfiguration)
        if (resetConfiguration) {
            activityHost.configurationUi.setVisibleParameters(emptySet())
            activityHost.captureConfigurations()
            applyProfileOverrides(activityHost.mainEditedConfiguration, step.overrides)
        }

        val configurationSections = step.sections
        val parametersToIgnore = configurationSections.flatMap { it.parameters }.toSet()

        applyStepSections(
            step,
            configurationSections,
            activityHost.fullUiProfile,
            activityHost.mainInitialConfiguration,
            activityHost.mainEditedConfiguration,
            parametersToIgnore
        )
    }
}
