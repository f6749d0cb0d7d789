/*
 * Holds two device configurations and links them to the screens of a UI profile: the initial
 * configuration, with values as last applied from the device, and an edited copy that takes user
 * input and script results. Display parameters are converted to and from device properties through
 * the DisplayValueMapper, and results go out as sticky value and status events on an EventBus. The
 * visibility and health-status calculators get this model in the constructor and the bus in
 * onInitBinding, and are told which properties changed after each update. initialize (or the
 * configuration setter) must run before anything else, since the lateinit fields are read
 * everywhere, and onInitBinding must come before any path that posts through eventBus!!.
 */
package ch.evvarix.nfcapp.model.config.impl

import android.content.Context
import app.annotations.MethodMarker
import app.annotations.MethodProperty
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.DisplayParameter.DisplayType
import ch.evvarix.nfcapp.model.ui.DisplayParameter.Editability
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProfile.ProfileSource
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.ergon.android.util.LogManager
import com.google.common.base.MoreObjects
import com.google.common.base.Optional
import app.device.config.ConfigurationUi
import app.device.config.DeviceConfiguration
import app.device.config.DisplayLabels
import app.device.config.DisplayVisibility
import app.display.ChangeSet
import app.display.ChangeSetFlag
import app.display.HealthStatusCalculator
import app.display.VisibilityCalculator
import ch.evvarix.nfcapp.model.config.impl.DisplayValueMapper.Companion.involvesConfiguredProperty
import eventbus.EventBus
import eventbus.StatusEvent
import eventbus.ValueChangeEvent
import app.release.ReleaseCodeRegistry
import app.scripting.JavaScriptException
import app.scripting.JavaScriptExecutor
import app.scripting.PropertyValueResolver
import java.util.Date
import java.util.regex.Matcher

/**
 * The two calculators are both exposed (as visibility and labels) and driven by this model, while
 * the mapper does every conversion between display values and device properties.
 */
class ConfigurationUiModelImpl(
    private val context: Context,
    private val profileFactory: DeviceProfileFactory,
    private val changeSetCalculator: DisplayValueMapper,
    private val releaseCodeRegistry: ReleaseCodeRegistry,
    private val visibilityInfoImpl: VisibilityCalculator,
    private val healthStatusInfoImpl: HealthStatusCalculator,
    private val javaScriptExecutor: JavaScriptExecutor,
    private val javaScriptInputMapPreparation: PropertyValueResolver
) : ConfigurationUi {

    companion object {
        /**
         * Used only to report scripts that fail inside getScreenTitle.
         */
        private val log = LogManager.TagLogger(ConfigurationUiModelImpl::class.java)
    }

    /**
     * Display values shown as current (getDisplayValue, headers, the new value in posted changes)
     * are read from here, and so are the defined, readiness and availability checks.
     */
    lateinit var initialConfiguration: DeviceConfiguration
    /**
     * setDisplayValue and runScript write here, and refresh replaces it with a fresh copy of the
     * initial configuration.
     */
    override lateinit var editedConfiguration: DeviceConfiguration

    /**
     * Stays null until onInitBinding. postChange and postStatus skip posting while it is null, but
     * postPowerState and postDisplayValues dereference it with !!, so they need the binding first.
     */
    private var eventBus: EventBus? = null

    override lateinit var profile: DeviceProfile

    override lateinit var uiProfile: UiProfile
    override lateinit var currentScreen: Screen

    /**
     * Null means the registry has not been asked yet. Once set, it keeps its value for the life of
     * this object, since no method here resets it.
     */
    private var releaseCodeAccepted: Boolean? = null

    /**
     * Registering here, before any binding or configuration exists, lets the calculators call back
     * into this model later.
     */
    init {
        visibilityInfoImpl.setUiModel(this)
        healthStatusInfoImpl.setUiModel(this)
    }

    /**
     * Apply the interpreted property values to a configuration object, and update the meta data accordingly.
     */
    private fun applyChangeSet(changeSet: ChangeSet, configuration: DeviceConfiguration, timeOfChange: Date?) {

        // The dirty flag is only set for properties whose value actually differs.
        changeSet.deviceProperties.forEach { (name, value) ->
            configuration.setPropertyValue(name, value, ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
        }

        // metaData is optional, so with no metadata the timestamp is skipped even when a time is
        // given.
        if (timeOfChange != null) {
            configuration.metaData?.updateTimestamp(timeOfChange)
        }
    }

    /**
     * The input map is built from the given properties with values taken from the edited
     * configuration. A null result becomes a JavaScriptException, so the caller handles it the
     * same way as a failing script.
     */
    private fun evaluateString(function: JavaScriptFunction, deviceProperties: Collection<DeviceProperty>): String {

        val injectionVariables = javaScriptInputMapPreparation.buildDefaultPropertyMap(deviceProperties.toSet(), editedConfiguration)
        return javaScriptExecutor.execute(injectionVariables, function, String::class.java)
            ?: throw JavaScriptException("JavaScript function returned null (expected String), injected variables: $injectionVariables")
    }

    /**
     * Compute the device property changes from configuration to updateConfiguration.
     */
    private fun computeChangeSet(
        configuration: DeviceConfiguration,
        updateConfiguration: DeviceConfiguration,
        filter: DevicePropertyFilter
    ): ChangeSet {
        // The filter decides which device properties of updateConfiguration are taken over. The
        // result holds both the property values and the display parameters they affect.
        return changeSetCalculator.computeChangeSet(uiProfile, configuration, updateConfiguration, filter)
    }

    /**
     * Returns an empty string for an unknown parameter name. A known parameter whose display value
     * is null produces the text "null", through the string template.
     */
    private fun displayValueText(displayParameterName: String): String {
        uiProfile.getParameter(displayParameterName)?.let {
            return "${changeSetCalculator.currentDisplayValue(it, initialConfiguration)}"
        }
        return ""
    }

    /**
     * Determines whether the given display parameter has an undefined value in the initial configuration.
     */
    private fun hasUndefinedValue(displayParameter: DisplayParameter): Boolean =
        initialConfiguration.involvesConfiguredProperty(displayParameter)

    /**
     * Determines whether the release code has been entered for the configured device. The result is cached.
     */
    private fun isReleaseCodeEntered(): Boolean {

        // Computed lazily on first use, from the initial configuration.
        if (releaseCodeAccepted == null) {
            releaseCodeAccepted = releaseCodeRegistry.isUnlocked(initialConfiguration)
        }
        return releaseCodeAccepted!!
    }

    /**
     * Substitutes placeholders in the given translated hint string.
     */
    private fun substitutePlaceholders(translatedHint: String): String {
        // StringBuffer is the type taken by appendReplacement and appendTail here.
        val sb = StringBuffer()

        val matcher = DisplayParameter.PARAMETER_REFERENCE_PATTERN.matcher(translatedHint)

        // A reference to an unknown parameter gets no appendReplacement call, so its placeholder
        // text stays in the output as written.
        while (matcher.find()) {
            // Get parameter name
            val referencedParameterName = matcher.group(1)

            val displayParameter = uiProfile.getParameter(referencedParameterName)
            if (displayParameter != null) {

                // Values come from the edited configuration, so hints show the values being
                // edited, not those read from the device.
                val valueText = changeSetCalculator.currentDisplayValue(displayParameter, editedConfiguration)

                // quoteReplacement keeps '$' and '\' in the value from being read as group
                // references, and a null display value is shown as "?".
                matcher.appendReplacement(sb, Matcher.quoteReplacement(MoreObjects.firstNonNull(valueText, "?").toString()))
            }
        }
        // Copies everything after the last replaced match, including any placeholders that were
        // left unreplaced.
        matcher.appendTail(sb)

        return sb.toString()
    }

    /**
     * The power state follows the readiness of the edited configuration.
     */
    private val isPowerOn: Boolean
        get() = editedConfiguration.isReady

    /**
     * Drops the event without error when there is no bus yet or the change is null.
     */
    private fun <T> postChange(change: ValueChangeEvent<T>?) {
        eventBus?.let {
            if (change != null) {
                it.post(change)
            }
        }
    }

    /**
     * The map values are ignored, and both display values are computed again. A visible parameter
     * gets the initial value as new and the edited value as old. A hidden one gets the edited
     * value in both slots. For example, with initial 20 and edited 25, a visible field receives
     * (20, 25) and a hidden one (25, 25).
     */
    private fun postDisplayValues(displayParameters: Map<DisplayParameter, Any?>) {
        displayParameters.forEach { (key, newValue) ->

            val oldDisplayValue = changeSetCalculator.currentDisplayValue(key, editedConfiguration)
            val newDisplayValue = changeSetCalculator.currentDisplayValue(key, initialConfiguration)

            if (isParameterVisible(key)) {
                eventBus!!.post(ValueChangeEvent.stickyChange(this, key.name, newDisplayValue, oldDisplayValue))

            } else {
                // pass the edited value only for hidden parameters
                eventBus!!.post(ValueChangeEvent.stickyChange(this, key.name, oldDisplayValue, oldDisplayValue))
            }
        }
    }

    private fun postPowerState(changeSetOfEditedConfiguration: Optional<ChangeSet>) {
        // Sent first, so listeners know the power state before the per-parameter values arrive.
        eventBus!!.post(ValueChangeEvent.stickyValue(this, "POWER_STATE", isPowerOn))
        // With a change set, only the affected display parameters are sent. Without one, every
        // parameter of the UI profile is sent, with no visibility rule applied.
        if (changeSetOfEditedConfiguration.isPresent) {
            postDisplayValues(changeSetOfEditedConfiguration.get().displayParameters)

        } else {

            // Same pairing as for visible parameters in postDisplayValues: new from the initial
            // configuration, old from the edited one.
            uiProfile.parameters.forEach { displayParameter: DisplayParameter ->

                val newDisplayValue = changeSetCalculator.currentDisplayValue(displayParameter, initialConfiguration)
                val oldDisplayValue = changeSetCalculator.currentDisplayValue(displayParameter, editedConfiguration)

                eventBus!!.post(ValueChangeEvent.stickyChange(this, displayParameter.name, newDisplayValue, oldDisplayValue))
            }

        }
    }

    @MethodMarker
    fun onInitBinding(binding: EventBus) {
        // Stored before anything else, so the calls below can post.
        eventBus = binding
        visibilityInfoImpl.setBinding(binding)
        healthStatusInfoImpl.setBinding(binding)
        // An absent change set forces a full pass: every parameter is posted and both calculators
        // recalculate everything.
        onEditedConfigurationChanged(Optional.absent())
    }

    /**
     * The "*" property name means every value change comes through here, including names that
     * match no display parameter. Those, and null values, only refresh the input hints.
     */
    @MethodProperty(propertyName = "*")
    fun onValueChanged(change: ValueChangeEvent<*>) {
        val propertyName = change.propertyName
        val newValue = change.newValue
        val displayParameter = uiProfile.getParameter(propertyName)
        if (displayParameter != null && newValue != null) {
            // Throws IllegalArgumentException when the parameter is neither visible nor editable,
            // before anything is written.
            require(isParameterVisible(displayParameter) || isParameterEditable(displayParameter))
            setDisplayValue(displayParameter, newValue)
        }
        // Runs even when nothing was written, because hint placeholders may refer to the value
        // that just changed.
        validateInputHints()
    }

    private fun postStatus(validation: StatusEvent) {
        eventBus?.post(validation)
    }

    /**
     * Used when the whole configuration may have changed (binding, refresh, a new UI profile).
     */
    private fun recalculateAll() {
        visibilityInfoImpl.recalculateAll()
        healthStatusInfoImpl.recalculateAll()
    }

    /**
     * Used for partial updates, so the calculators only re-evaluate what depends on these
     * properties.
     */
    private fun notifyPropertiesChanged(deviceProperties: Set<DeviceProperty>) {
        visibilityInfoImpl.onPropertiesChanged(deviceProperties)
        healthStatusInfoImpl.onPropertiesChanged(deviceProperties)
    }

    /**
     * Values are posted and hints validated before the calculators run. An absent change set means
     * a full recalculation, and a present one means only its device properties are passed on.
     */
    protected fun onEditedConfigurationChanged(changeSetOfEditedConfiguration: Optional<ChangeSet>) {
        postPowerState(changeSetOfEditedConfiguration)
        validateInputHints()

        if (!changeSetOfEditedConfiguration.isPresent) {
            recalculateAll()
        } else {
            notifyPropertiesChanged(changeSetOfEditedConfiguration.get().deviceProperties.keys)
        }
    }

    /**
     * Parameters for which hasUndefinedValue is true get no hint. The rest get either their
     * translated input hint or a range text built from their min and max values.
     */
    private fun validateInputHints() {

        val properties = uiProfile.parameters
        val inputHintParameters = properties.filter { !hasUndefinedValue(it) }

        inputHintParameters.forEach { displayParameter: DisplayParameter ->

            // If there is an inputHint to this parameter
            if (displayParameter.inputHint != null) {

                // get i18n text string
                val translatedHint = displayParameter.getInputHint().getTranslation(context.resources)

                // substitute placeholders
                val hintText = substitutePlaceholders(translatedHint)

                // register ok status
                postOk(displayParameter.name, hintText, !isParameterVisible(displayParameter))

            } else {

                // Get min/max value
                val min = displayParameter.minValue
                // A parameter with neither an input hint nor a bound gets no status at all.
                val max = displayParameter.maxValue

                // If there is a min and/or max value:
                if (min != null || max != null) {

                    // A missing bound leaves that side empty. For example, min 5 with no max gives
                    // the text "5 – ".
                    val minText = if (min != null) changeSetCalculator.convertNumber(displayParameter, min) else ""
                    val maxText = if (max != null) changeSetCalculator.convertNumber(displayParameter, max) else ""

                    // register ok status
                    val hintText = String.format("%s – %s", minText, maxText)
                    // Range hints are never sticky.
                    postOk(displayParameter.name, hintText, false)
                }
            }
        }
    }

    /**
     * The only difference between the two branches is whether the hint text is sent as sticky.
     */
    private fun postOk(propertyName: String, hintText: String, withStickyText: Boolean) {
        if (withStickyText) {

            val event = StatusEvent.okWithStickyText(this, propertyName, hintText)
            postStatus(event)
        } else {

            val event = StatusEvent.ok(this, propertyName, hintText)
            postStatus(event)
        }
    }

    /**
     * Enabled as soon as one parameter in any of its sections passes hasParameter. A screen with
     * no sections or no parameters is disabled.
     */
    override fun isScreenEnabled(screen: Screen): Boolean {

        val screenParameters = ArrayList<DisplayParameter>()
        screen.sections.forEach { section: Section ->
            screenParameters.addAll(section.parameters)
        }

        screenParameters.forEach { parameter: DisplayParameter ->

            if (hasParameter(parameter)) {
                return true
            }
        }
        return false
    }

    /**
     * Without a getImageName script, the fixed image value is returned. With one, the script runs
     * over all profile properties and supplies the title.
     */
    override fun getScreenTitle(screen: Screen): String? {

        val getImageName = screen.getImageName
        if (getImageName == null) {

            return screen.image

        } else {

            // A failing script is logged and yields null rather than throwing to the caller.
            try {
                val properties = profile.properties
                return evaluateString(getImageName, properties)

            } catch (e: JavaScriptException) {
                log.reportException(e, "Cannot execute getImageName of %s screen", screen.layout)
                return null
            }

        }
    }

    override fun isScreenLocked(screen: Screen): Boolean {
        // As in isScreenEnabled, parameters from all sections are gathered, so a screen with no
        // parameters is never locked.
        val screenParameters = ArrayList<DisplayParameter>()

        screen.sections.forEach { section ->
            screenParameters.addAll(section.parameters)
        }

        // true if the screen has a labelled parameter with trending support
        return screenParameters.any { parameter ->
            healthStatusInfoImpl.getParameterLabel(parameter) != null && hasParameter(parameter)
        }
    }

    /**
     * Public form of hasUndefinedValue.
     */
    fun isParameterUndefined(displayParameter: DisplayParameter): Boolean =
        hasUndefinedValue(displayParameter)

    /**
     * The checks run in order, and the first one that applies decides the result.
     */
    override fun isParameterVisible(displayParameter: DisplayParameter): Boolean {

        // undefined parameters are never visible
        if (hasUndefinedValue(displayParameter)) {
            return false
        }

        // Although named edited, this is the initial configuration. The readiness and availability
        // checks below read it, while the display-value check reads the edited configuration.
        val edited = initialConfiguration

        // always hide read-only parameters
        if (displayParameter.editable === Editability.NO) {
            return false
        }

        // hide parameters that require a release code as long as no release code is entered
        if (displayParameter.editable === Editability.WITH_RELEASE_CODE && !isReleaseCodeEntered()) {
            return false
        }

        // hide parameters that have no output value but are not type=enum or numeric
        if (!displayParameter.displayType.isNumeric && displayParameter.displayType !== DisplayType.ENUM
            && changeSetCalculator.currentDisplayValue(displayParameter, editedConfiguration) == null
        ) {
            return false
        }

        // if the device is ready, all parameters are visible:
        if (edited.isReady) {
            // A parameter with no output properties also passes the loop below and is visible.
            return true
        }

        // otherwise: only show parameters whose output properties are all available
        displayParameter.getOutputDeviceProperties().forEach { requiredOutputProperty ->
            if (!edited.isPropertyAvailable(requiredOutputProperty)) {
                return false
            }
        }

        return true
    }

    /**
     * Only the defined check and the resettable flag count here, not visibility or Editability.
     */
    override fun isParameterEditable(displayParameter: DisplayParameter): Boolean {

        return !hasUndefinedValue(displayParameter)
                && displayParameter.isResettable
    }

    /**
     * Discards all edits by resetting the edited configuration to a copy of the initial configuration.
     */
    override fun refresh() {

        // Edits are discarded by copying, so later edits do not touch the initial configuration.
        // The absent change set below then reposts everything and recalculates everything.
        editedConfiguration = initialConfiguration.copy()

        onEditedConfigurationChanged(Optional.absent())
    }

    /**
     * Applies the property values of a new configuration to the initial and the edited configuration.
     *
     * @param newConfiguration - device configuration
     * @param initialFilter - property update filter for initial configuration
     * @param editedFilter  - property update filter for edited configuration
     */
    override fun applyConfiguration(newConfiguration: DeviceConfiguration, initialFilter: DevicePropertyFilter, editedFilter: DevicePropertyFilter) {

        // The two configurations are updated with separate filters, so the same new configuration
        // can change them differently. Both get the new timestamp.
        val changeSetOfInitialConfiguration = computeChangeSet(initialConfiguration, newConfiguration, initialFilter)
        applyChangeSet(changeSetOfInitialConfiguration, initialConfiguration, newConfiguration.metaData?.timestampCopy)

        val changeSetOfEditedConfiguration = computeChangeSet(editedConfiguration, newConfiguration, editedFilter)
        applyChangeSet(changeSetOfEditedConfiguration, editedConfiguration, newConfiguration.metaData?.timestampCopy)

        // Both configurations are updated before anything is posted, so postDisplayValues compares
        // their new states.
        onEditedConfigurationChanged(Optional.of(changeSetOfEditedConfiguration))
        // Display values affected on the initial side are posted after the edited side's
        // notifications.
        postDisplayValues(changeSetOfInitialConfiguration.displayParameters)
    }


    /**
     * The mapper turns one display value into device property values and into the display
     * parameters that change with them, based on the edited configuration.
     */
    override fun setDisplayValue(displayParameter: DisplayParameter, newDisplayValue: Any) {

        val configuration: DeviceConfiguration = editedConfiguration
        val changeSet = changeSetCalculator.createChangeSet(displayParameter, newDisplayValue, uiProfile, configuration)

        // 1. Modify device properties
        changeSet.deviceProperties.forEach { (deviceProperty, interpretedValue) ->
            configuration.setPropertyValue(deviceProperty, interpretedValue, ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
        }

        // 2. Notify UI elements about changes
        changeSet.displayParameters.forEach { (displayParameter, newValue) ->
            postChange(ValueChangeEvent.initial(this, displayParameter.name, newValue))
        }

        // 3. Update dependency states
        val changedDeviceProperties: MutableSet<DeviceProperty> = HashSet()
        // The dependency set covers the properties written directly plus every input and output
        // property of each affected display parameter, so the calculators also see parameters read
        // by their dependents.
        changedDeviceProperties.addAll(changeSet.deviceProperties.keys)
        changeSet.displayParameters.keys.forEach {
            changedDeviceProperties.addAll(it.inputDeviceProperties)
            changedDeviceProperties.addAll(it.outputDeviceProperties)
        }
        notifyPropertiesChanged(changedDeviceProperties)
    }

    /**
     * Backing field for isExpertMode.
     */
    private var expertMode: Boolean = false

    /**
     * Returns the mode last set through setExpertMode.
     */
    override var isExpertMode: Boolean
        get() = expertMode
        set(isExpertMode) {
            expertMode = isExpertMode
            // The visibility calculator gets each mode change, so its visibility results follow
            // the mode.
            visibilityInfoImpl.setExpertMode(isExpertMode)
        }

    override fun setVisibleParameters(parameters: Set<DisplayParameter>) {
        // The parameter set is handed straight to the visibility calculator.
        visibilityInfoImpl.setExpertModeParameters(parameters)
    }

    /**
     * A property is visible when a visible parameter reads or writes it.
     */
    override fun isPropertyVisible(p: DeviceProperty): Boolean =
        uiProfile.parameters.any {
            (p in it.inputDeviceProperties || p in it.outputDeviceProperties) && visibilityInfoImpl.isParameterVisible(it)
        }

    /**
     * Compares by property name, using the equality of what getProperty returns in each
     * configuration.
     */
    fun isPropertyChanged(p: DeviceProperty): Boolean {
        return initialConfiguration.getProperty(p.name) != editedConfiguration.getProperty(p.name)
    }

    override var configuration: DeviceConfiguration
        get() = initialConfiguration
        set(configuration) {
            // Assigning resets everything: the edited configuration becomes a copy and the UI
            // profile comes from the factory.
            initialize(configuration, null, null)
        }

    override val headers: ConfigurationUi.Headers get() {

        // Version numbers are printed in hex, so header version 26 and data version 3 read "DHV 1a
        // DDV 3".
        val dhv = uiProfile.deviceProfile.headerVersion
        val ddv = uiProfile.deviceProfile.dataVersion
        val source = uiProfile.deviceProfile.source

        val deviceProfileDetails = String.format(
            "DHV %x DDV %x%s", dhv,
            ddv,
            if (source === ProfileSource.EXTERNAL_STORAGE) " (external Profile)" else ""
        )

        val metaData: MetaData? = initialConfiguration.metaData
        val nfcChipType = metaData?.nfcChipType
        // The NFC chip line is added only when the metadata has a chip type.
        val nfcChipDetails = if (nfcChipType != null) "\nNFC Chip $nfcChipType" else ""
        // Requires currentScreen to be set, which applyUiProfile does only when the profile has
        // screens.
        val screenTitle: String = context.getString(currentScreen.layout.titleStringId)

        // Both header values are looked up by fixed parameter names from the initial
        // configuration, and an unknown name gives an empty string.
        val installationLocation = displayValueText("SetDeviceInstallationLocation")

        val deviceId = displayValueText("DeviceMpSerialNumber")

        return ConfigurationUi.Headers(screenTitle, installationLocation, deviceId, deviceProfileDetails + nfcChipDetails)
    }

    override fun hasParameter(displayParameter: DisplayParameter): Boolean {
        // Defined in the initial configuration and with trending support. This drives both
        // isScreenEnabled and isScreenLocked.
        return !hasUndefinedValue(displayParameter)
                && displayParameter.hasTrendingSupport()
    }

    override fun getParameterValue(parameter: DisplayParameter): Any? {
        // Current value from the edited configuration, while getDisplayValue below reads the
        // initial one.
        return changeSetCalculator.currentDisplayValue(parameter, editedConfiguration)
    }

    override fun getDisplayValue(displayParameter: DisplayParameter): Any? {
        return changeSetCalculator.currentDisplayValue(displayParameter, initialConfiguration)
    }

    override fun initialize(config: DeviceConfiguration, editedConfig: DeviceConfiguration?, customUiProfile: UiProfile?) {
        initialConfiguration = config

        if (editedConfig != null) {
            // The profile must be the same instance, or an IllegalStateException is thrown before
            // any edited state changes.
            check(initialConfiguration.profile === editedConfig.profile)
            editedConfiguration = editedConfig
        } else {
            // Without a given edited configuration, a copy keeps edits away from the initial one.
            editedConfiguration = config.copy()
        }

        profile = config.profile
        // A custom UI profile takes priority. Otherwise the factory supplies the one for the
        // configuration's profile.
        applyUiProfile(customUiProfile ?: profileFactory.getUiProfile(config.profile))
    }

    /**
     * Runs a script as if a text parameter were being set. Its inputs are the profile properties
     * that the function uses, and its outputs are the given names. The results are written only to
     * the edited configuration.
     */
    override fun runScript(javaScriptFunction: JavaScriptFunction, outputProperties: Set<String>) {

        val deviceProperties = profile.properties
        val propertyNames: List<String> = deviceProperties.map { it.name }

        val inputProperties = javaScriptFunction.getSubsetOfVariablesUsedInFunction(propertyNames)

        // The display-value function and the fixed value passed below are placeholders. Only
        // setSetDeviceValues decides what gets written.
        val scriptParam: DisplayParameter = DisplayParameter.Builder(profile)
            .setEditable(Editability.YES)
            .setDisplayType(DisplayType.TEXT)
            .setInputDevicePropertyNames(inputProperties.toList())
            .setOutputDevicePropertyNames(outputProperties.toList())
            .setOverriddenDevicePropertyNames(outputProperties.toList())
            .setGetDisplayValue(JavaScriptFunction("return 'undefined_original';"))
            .setSetDeviceValues(javaScriptFunction).build()

        val changeSet: ChangeSet =
            changeSetCalculator.createChangeSet(scriptParam, "undefined_changed", uiProfile, editedConfiguration)

        // Unlike setDisplayValue, this posts no events and does not notify the calculators.
        changeSet.deviceProperties.forEach { (name, value) ->
            editedConfiguration.setPropertyValue(name, value, ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
        }
    }

    /**
     * The health-status calculator serves as the label source.
     */
    override val labels: DisplayLabels get() = healthStatusInfoImpl

    override val visibility: DisplayVisibility get() = visibilityInfoImpl

    /**
     * Replaces the UI profile and then recalculates everything in both calculators.
     */
    fun applyUiProfile(uiProfile: UiProfile) {
        this.uiProfile = uiProfile

        // With no screens, currentScreen keeps its earlier value, or stays uninitialized if none
        // was ever set.
        if (uiProfile.screens.isNotEmpty()) {
            val darkBlue = uiProfile.screens.first()
            currentScreen = darkBlue
        }

        recalculateAll()
    }
}
