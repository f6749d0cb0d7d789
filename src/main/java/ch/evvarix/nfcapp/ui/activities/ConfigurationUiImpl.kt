/*
 * Builds and drives the configuration screen on top of a configuration model: loading a
 * configuration sets the loaded flag and rebuilds the views of the model's current screen. Each
 * rebuild inflates one section view per section and one editor or button per parameter, then
 * registers the editors with the event bus and the touch-area manager. Visibility and health
 * labels are then applied from the model. The loaded flag gates the rebuild and most queries, so
 * nothing is shown until loadConfigurations or applyConfiguration runs. Separately, activity
 * states map to state definitions, bound directly or made by a factory, that set the headers,
 * terms box and bottom-bar buttons.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import app.annotations.MethodProperty
import app.device.config.DeviceConfiguration
import app.trending.start
import app.ui.ParameterFieldBuilder
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.DisplayParameter.DisplayType
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.ProfileFileLoader
import ch.evvarix.nfcapp.profile.UnitConverter
import eventbus.EventBus
import eventbus.ValueChangeEvent
import reusable.text.ReusableTextComponentProvider
import ui.editor.SwitchableEditor
import app.device.config.ConfigurationUi as ConfigurationEditor

/**
 * The configuration screen's view: shows the screens, sections and parameters of the UI profile
 * the model (configurationEditor) holds, with one editor per parameter bound to the model through
 * the event bus, and the titles and buttons of the state definition bound to the current state.
 *
 * The views are the activity's configuration layout (activity_configuration_with_message): the
 * headers, the screen buttons (head), the scroll view with its linear layout for the sections, the
 * overlay message and the bottom bar's back and continue buttons.
 *
 * buttonActions is ButtonActionResolver.resolveAction, which ConfigurationUiFactory passes.
 */
class ConfigurationUiImpl(
    val activity: Activity,
    override val configurationEditor: ConfigurationEditor,
    private val unitConverter: UnitConverter,
    private val preferences: ApplicationPreferences,
    private val buttonActions: (DisplayParameter) -> DisplayParameter.ButtonActionHandler,
    private val touchAreaManager: TouchAreaManager,
    private val textComponentProvider: ReusableTextComponentProvider,
    private val profileFileLoader: ProfileFileLoader,
    private val profileFactory: DeviceProfileFactory,
) : ConfigurationUi {

    /**
     * Turns the inflated parameter layouts into editor fields; one builder serves every rebuild.
     */
    private val fieldBuilder = ParameterFieldBuilder(activity)
    /**
     * Definitions bound through bindState; looked up before the factory and kept across rebuilds,
     * keyed by state equality.
     */
    private val stateDefinitions: MutableMap<ActivityState, StateDefinition> = HashMap()
    /**
     * Fallback for states with no bound definition; its result is not stored, so it is called
     * again on each lookup.
     */
    private var stateFactory: ((ActivityState) -> StateDefinition?)? = null
    /**
     * Section to holder in screen order; filled by buildUi, emptied by clearUi, and walked by
     * updateVisibility and updateHealth.
     */
    private val sectionHolders: MutableMap<Section, SectionViewHolder> = LinkedHashMap()
    /**
     * The section views this class added, so clearUi removes exactly these and not the layout's
     * own children.
     */
    private val sectionViews: MutableList<View> = ArrayList()
    /**
     * Editors of the current screen only; buttons and warning rows are not kept here. setEnabled,
     * hasChanges and the bus registration walk this map.
     */
    private val editors: MutableMap<DisplayParameter, SwitchableEditor<*>> = LinkedHashMap()
    /**
     * BUTTON parameters of the current screen, kept so setEnabled can update them after they are
     * built.
     */
    private val buttons: MutableMap<DisplayParameter, Button> = LinkedHashMap()
    /**
     * Set by bindView; while null, buildUi skips the bus registration of new editors.
     */
    private var binding: EventBus? = null
    /**
     * When set, the next buildUi adds section and parameter check boxes.
     */
    private var selectionHelper: SectionCheckBoxCallback? = null
    /**
     * The last state passed to setUiState; null until then, which keeps currentDefinition null.
     */
    private var state: ActivityState? = null
    /**
     * Screen index getNotificationMessageId reports while nothing is loaded.
     */
    private var notificationId = 0
    /**
     * Read while building editors and buttons, so views created after setEnabled get the same
     * lock.
     */
    private var enabled = true

    /** Before the screen binds a state, one with every flag false (InputActivity asks for it as soon as it resumes). */
    override val uiState: ActivityState
        get() = state ?: noState

    private val noState = object : ActivityState {}

    /**
     * Null before loading even if setUiProfile already gave the model a profile.
     */
    override val uiProfile: UiProfile?
        get() = if (loaded) configurationEditor.uiProfile else null

    /**
     * Set by loadConfigurations and applyConfiguration; buildUi, updateVisibility, updateHealth,
     * isValid, isEditable and the getters above return early or null while it is false.
     */
    private var loaded = false

    /**
     * Unlike the getters around it, this is not gated by loaded and reads the model directly.
     */
    override val editedConfiguration: DeviceConfiguration
        get() = configurationEditor.editedConfiguration

    override fun getConfiguration(): DeviceConfiguration? = if (loaded) configurationEditor.configuration else null

    // ---------------------------------------- configurations ----------------------------------------

    override fun loadConfigurations(configuration: DeviceConfiguration, editedConfiguration: DeviceConfiguration?, customUiProfile: UiProfile?) {
        // The model must hold the configuration before loaded is set and buildUi runs, since
        // buildUi reads its current screen and profile.
        configurationEditor.initialize(configuration, editedConfiguration, customUiProfile)
        loaded = true
        buildUi()
    }

    /**
     * Same as loadConfigurations with no custom UI profile.
     */
    override fun setConfigurations(configuration: DeviceConfiguration, editedConfiguration: DeviceConfiguration?) {
        loadConfigurations(configuration, editedConfiguration, null)
    }

    override fun applyConfiguration(configuration: DeviceConfiguration, editedConfiguration: DeviceConfiguration?) {
        // Keeps the UI profile shown; the editors get the new values through the bus.
        configurationEditor.initialize(configuration, editedConfiguration, configurationEditor.uiProfile)
        loaded = true
        buildUi()
    }

    /**
     * No rebuild: the existing views stay and only section and parameter visibility are refreshed
     * after the model applies the filters.
     */
    override fun showFilteredConfiguration(newConfiguration: DeviceConfiguration, initialFilter: DevicePropertyFilter, editedFilter: DevicePropertyFilter) {
        configurationEditor.applyConfiguration(newConfiguration, initialFilter, editedFilter)
        updateVisibility()
    }

    /**
     * Before loading, the profile is only stored and the first screen chosen; buildUi returns
     * early until a configuration is loaded.
     */
    override fun setUiProfile(uiProfile: UiProfile) {
        configurationEditor.uiProfile = uiProfile
        // A profile without the screen shown (e.g. a workflow step's own profile) shows its first screen.
        if (uiProfile.screens.isNotEmpty() && (!loaded || configurationEditor.currentScreen !in uiProfile.screens)) {
            configurationEditor.currentScreen = uiProfile.screens.first()
        }
        buildUi()
    }

    override fun setVisibleParameters(displayParameters: Set<DisplayParameter?>?) {
        // A null set clears the visible parameters and null entries are dropped, e.g. {a, null}
        // becomes {a} and null becomes an empty set.
        configurationEditor.setVisibleParameters(displayParameters?.filterNotNull()?.toSet() ?: emptySet())
        updateVisibility()
    }

    /**
     * Only visibility changes; views are not rebuilt.
     */
    override fun setExpertMode(expertModeEnabled: Boolean) {
        configurationEditor.isExpertMode = expertModeEnabled
        updateVisibility()
    }

    /** Whether an editor still holds an edit it has not handed to the model (its field has the focus). */
    override fun hasChanges(): Boolean = editors.values.any { it.editView.hasFocus() }

    /**
     * False before loading, whatever the edited configuration says.
     */
    override fun isValid(): Boolean = loaded && editedConfiguration.isValid

    /**
     * Whether the edits need a write: a property of the device profile has another value in the
     * edited configuration than the read one (the configuration screen's writeRequired).
     */
    override fun isEditable(): Boolean = loaded && configurationEditor.profile.properties.any {
        // Compared by property name with equals: a property read as 5 and edited to 5 counts as
        // unchanged, edited to 6 makes the result true.
        configurationEditor.configuration.getProperty(it.name) != editedConfiguration.getProperty(it.name)
    }

    override fun onSaveRequested() {
        // The edits live in the model's edited configuration; the activity saves its extras.
    }

    override fun onDiscardRequested() {
        // Drops the edits: the edited configuration becomes a copy of the read one again.
        configurationEditor.refresh()
    }

    // ---------------------------------------- parameters ----------------------------------------

    override fun setParameterValue(displayParameter: DisplayParameter, newDisplayValue: Any?) {
        // A null value is ignored, so the model keeps whatever value it has.
        if (newDisplayValue != null) {
            configurationEditor.setDisplayValue(displayParameter, newDisplayValue)
        }
    }

    /**
     * The !! throws NullPointerException when the model has no value for the parameter.
     */
    override fun getParameterValue(parameter: DisplayParameter): Any = configurationEditor.getParameterValue(parameter)!!

    /**
     * Falls back to the parameter name when there is no display title or its translation is null.
     */
    override fun getParameterLabel(displayParameter: DisplayParameter): String =
        displayParameter.displayTitle?.getTranslation(activity.resources) ?: displayParameter.name

    override fun getDisplayText(displayParameter: DisplayParameter): String {
        // No display value gives an empty text.
        val value = configurationEditor.getDisplayValue(displayParameter) ?: return ""
        val text = if (value is TranslatedString) value.getTranslation(activity.resources) else value.toString()
        val unit = unitConverter.getDisplayUnitText(displayParameter)?.getTranslation(activity.resources)
        // The unit is appended after a space, e.g. value 12 with unit mm gives "12 mm"; a null or
        // empty unit gives just "12".
        return if (unit.isNullOrEmpty()) text else "$text $unit"
    }

    /**
     * Asks before keeping a changed value of a parameter that carries a change warning; cancel
     * puts the previous value back.
     */
    fun showChangeWarningForParameter(parameter: DisplayParameter, previousValue: Any?) {
        // Parameters without a change warning get no dialog.
        val message = parameter.changeWarningMessage ?: return
        // OK only closes the dialog and keeps the new value; cancel goes back through
        // setParameterValue, which ignores a null previous value.
        AlertDialog.Builder(activity)
            .setTitle(getParameterLabel(parameter))
            .setMessage(message.getTranslation(activity.resources))
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel) { _, _ -> setParameterValue(parameter, previousValue) }
            .show()
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // An editor is locked when the view is disabled or its parameter is not visible in the
        // model, e.g. enabled with a hidden parameter still locks it.
        editors.forEach { (parameter, editor) -> editor.setSwitchLocked(!enabled || !configurationEditor.isParameterVisible(parameter)) }
        // Buttons need both the view's and the parameter's enabled flag.
        buttons.forEach { (parameter, button) -> button.isEnabled = enabled && parameter.isEnabled }
    }

    /** The check boxes come (or go) with the next build of the UI, e.g. the profile the screen shows next. */
    override fun setSelectionHelper(selectionHelper: SectionCheckBoxCallback?) {
        this.selectionHelper = selectionHelper
    }

    // ---------------------------------------- views ----------------------------------------

    private val scrollView: ScrollView get() = activity.findViewById(R.id.scrollView)
    /**
     * Looked up on each access rather than cached, so it always resolves against the activity's
     * current layout.
     */
    private val sectionLayout: ViewGroup get() = activity.findViewById(R.id.scrollViewLinearLayout)

    /**
     * Editors that exist now are registered here; editors built later are registered by buildUi
     * with the stored bus.
     */
    override fun bindView(binding: EventBus) {
        this.binding = binding
        binding.register(configurationEditor)
        binding.register(this)
        // Each editor listens under its parameter's name, so only changes to that parameter reach
        // it.
        editors.forEach { (parameter, editor) -> binding.registerWithProperty(editor, parameter.name) }
    }

    /**
     * The bus calls this for change events with the property name given in the annotation; it only
     * reapplies visibility.
     */
    @MethodProperty(propertyName = "$")
    fun onVisibilityChanged(change: ValueChangeEvent<*>) {
        updateVisibility()
    }

    /**
     * Called by the bus for events with the annotated property name; it only reapplies the health
     * labels.
     */
    @MethodProperty(propertyName = "!")
    fun onHealthChanged(change: ValueChangeEvent<*>) {
        updateHealth()
    }

    override fun refreshUi() {
        buildUi()
    }

    override fun refresh() {
        // Reapplies the current state's titles and buttons; the sections are not rebuilt.
        currentDefinition()?.apply(activity)
    }

    override fun resetUi() {
        // buildUi clears by itself when loaded, but the explicit clear still empties the views
        // when nothing is loaded yet.
        clearUi()
        buildUi()
    }

    override fun clearUi() {
        // Only the sections built here go: the layout's own views stay (ZalveNixView places the
        // workflow sections after its first two).
        sectionViews.forEach(sectionLayout::removeView)
        // The maps are emptied too, so later setEnabled, hasChanges or bus registration never
        // reach views of an earlier build.
        sectionViews.clear()
        sectionHolders.clear()
        editors.clear()
        buttons.clear()
        // Touch areas are registered again by the next build.
        touchAreaManager.clear()
    }

    override fun closeUi() {
        // Closes every open editor: back to display mode.
        binding?.post(ValueChangeEvent.change(this, "SwitchableValue.SwitchState", SwitchableEditor.DisplayMode.EDIT, SwitchableEditor.DisplayMode.DISPLAY))
    }

    override fun showNotification(notificationBarMessage: Int) {
        val view = activity.findViewById<TextView>(R.id.overlay_message_text_view)
        // The argument is a string resource id.
        view.setText(notificationBarMessage)
        view.visibility = View.VISIBLE
    }

    override fun dismissNotification() {
        activity.findViewById<View>(R.id.overlay_message_text_view).visibility = View.GONE
    }

    /**
     * Shows the screen with the given index (the index getNotificationMessageId gave, kept in the
     * saved state as the screen index).
     */
    override fun showMessage(messageId: Int) {
        val screens = configurationEditor.uiProfile.screens
        // Out-of-range indices are ignored, including -1 from getNotificationMessageId when the
        // current screen is not in the profile.
        if (messageId in screens.indices) {
            configurationEditor.currentScreen = screens[messageId]
            // A screen change always rebuilds the sections.
            buildUi()
        }
    }

    /**
     * indexOf returns -1 when the current screen is not among the profile's screens.
     */
    override fun getNotificationMessageId(): Int = if (loaded) configurationEditor.uiProfile.screens.indexOf(configurationEditor.currentScreen) else notificationId

    /**
     * Order matters: the holders must exist before updateVisibility and updateHealth walk them,
     * and editors must be in the map before the bus registration.
     */
    private fun buildUi() {
        if (!loaded) {
            return
        }
        clearUi()
        showHeaders()
        showScreenButtons()
        val screen = configurationEditor.currentScreen
        val inflater = LayoutInflater.from(activity)
        for (section in screen.sections) {
            // Inflated without attaching so the parent's layout params apply, then added
            // explicitly below.
            val group = inflater.inflate(R.layout.configui_section, sectionLayout, false) as ViewGroup
            val builder = SectionViewHolder.builder(configurationEditor.uiProfile, section, group, scrollView, activity)
            for (parameter in section.parameters) {
                // createParameterView also registers each editor in editors and with the
                // touch-area manager.
                builder.addParameter(createParameterView(screen, parameter, inflater), parameter)
            }
            selectionHelper?.let { helper -> addSectionCheckBox(group, section, helper) }
            sectionLayout.addView(group)
            sectionViews.add(group)
            // The holder is stored only after all of the section's parameters were added.
            sectionHolders[section] = builder.build()
        }
        binding?.let { bus ->
            editors.forEach { (parameter, editor) -> bus.registerWithProperty(editor, parameter.name) }
            // Editors built after the bus started get it and the current values as the first ones did.
            if (bus.isInitialized()) bus.initialize()
        }
        // Runs after the touch-area manager was cleared by clearUi and refilled for this screen's
        // editors.
        touchAreaManager.updateTouchAreas(screen)
        updateVisibility()
        updateHealth()
    }

    private fun showHeaders() {
        val headers = configurationEditor.headers
        // Each header is optional; layouts without it are skipped through the safe call.
        activity.findViewById<TextView>(R.id.text_header_1)?.text = headers.screenTitle
        activity.findViewById<TextView>(R.id.text_header_2)?.text = headers.installationLocation
        activity.findViewById<TextView>(R.id.text_header_3)?.text = headers.serialNumber
    }

    private fun showScreenButtons() {
        val head = activity.findViewById<ViewGroup>(R.id.head) ?: return
        // This also removes the terms check box applyTerms placed in head; the next apply of a
        // state creates it again.
        head.removeAllViews()
        val screens = configurationEditor.uiProfile.screens
        // A profile with fewer than two screens shows no screen buttons.
        if (screens.size < 2) {
            return
        }
        screens.forEachIndexed { index, screen ->
            val button = Button(activity)
            // Untitled screens get their 1-based position, e.g. the third screen shows "3".
            button.text = configurationEditor.getScreenTitle(screen) ?: (index + 1).toString()
            button.isSelected = screen == configurationEditor.currentScreen
            // Goes through showMessage, so a tap switches the model's screen and rebuilds.
            button.setOnClickListener { showMessage(index) }
            head.addView(button)
        }
    }

    private fun createParameterView(screen: Screen, parameter: DisplayParameter, inflater: LayoutInflater): View {
        val label = getParameterLabel(parameter)
        val unit = unitConverter.getDisplayUnitText(parameter)?.getTranslation(activity.resources)
        // 1 when the view is disabled or the parameter is not visible, otherwise 0; the same test
        // as in setEnabled.
        val lock = if (!enabled || !configurationEditor.isParameterVisible(parameter)) 1 else 0
        val editor: SwitchableEditor<*> = when (parameter.displayType) {
            // Buttons and warning rows return early, so they get no editor entry, tap listener,
            // touch area or check box.
            DisplayType.BUTTON -> return createButton(parameter, label)
            DisplayType.WARNING -> return TextView(activity).apply { text = label }
            DisplayType.ENUM -> {
                val view = inflater.inflate(R.layout.configui_parameter_choice, sectionLayout, false)
                // LinkedHashSet keeps the declared order and drops duplicates; missing enum values
                // give an empty set.
                val values = LinkedHashSet(parameter.enumValues?.values ?: emptyList())
                val field = fieldBuilder.buildEnumField(view, values, label, unit, lock)
                val spinner = view.findViewById<Spinner>(R.id.editorView)
                // The listener installed by the field builder is wrapped with this view, the
                // parameter and the field; a spinner without one is left as it is.
                spinner.onItemSelectedListener?.let { listener ->
                    spinner.onItemSelectedListener = ParameterSpinnerListener(listener, this, parameter, field)
                }
                field
            }
            DisplayType.NUMBER -> fieldBuilder.buildNumberField(inflater.inflate(R.layout.configui_parameter_text, sectionLayout, false), label, unit, lock)
            // Unlike the other fields, this one is built without label or unit.
            DisplayType.TEXT -> fieldBuilder.buildStringValueField(inflater.inflate(R.layout.configui_parameter_text, sectionLayout, false), lock, Charsets.ISO_8859_1)
            DisplayType.STRING -> {
                // Maximum length from the first output property, e.g. 8 stays 8, while 0, a
                // negative or missing length means Int.MAX_VALUE.
                val length = parameter.outputDeviceProperties.firstOrNull()?.length?.takeIf { it > 0 } ?: Int.MAX_VALUE
                fieldBuilder.buildStringField(inflater.inflate(R.layout.configui_parameter_text, sectionLayout, false), label, unit, lock, length, Charsets.ISO_8859_1)
            }
        }
        editors[parameter] = editor
        // A tap on the row opens the parameter's trend where it has one, else edits it unless it is locked.
        editor.view.setOnClickListener {
            when {
                // The trend check comes first, so a parameter with a trend opens it even while
                // locked.
                configurationEditor.hasParameter(parameter) -> start(activity, configurationEditor.configuration, parameter)
                !enabled || !configurationEditor.isParameterVisible(parameter) -> Unit
                // Other activity types do nothing on a tap.
                activity is ConfigurationActivity -> activity.editOnTap(editor.editView)
                activity is InputActivity -> activity.editOnTap(editor.editView)
            }
        }
        touchAreaManager.registerSwitchableValue(screen, parameter, editor)
        // Only parameters that are always selectable (editable, or resettable) get a box of their own.
        if (parameter.editable == DisplayParameter.Editability.YES || parameter.isResettable) {
            selectionHelper?.let { helper -> addParameterCheckBox(editor.view as ViewGroup, parameter, helper) }
        }
        return editor.view
    }

    private fun createButton(parameter: DisplayParameter, label: String): View {
        // Its enabled state is set now and changed later only by setEnabled.
        val button = Button(activity)
        button.text = label
        button.isEnabled = enabled && parameter.isEnabled
        button.setOnClickListener {
            // The action is resolved on each tap and gets both the read and the edited
            // configuration.
            buttonActions(parameter).execute(activity, configurationEditor.configuration, configurationEditor.editedConfiguration)
        }
        buttons[parameter] = button
        return button
    }

    private fun addSectionCheckBox(group: ViewGroup, section: Section, helper: SectionCheckBoxCallback) {
        val checkBox = AppCompatCheckBox(activity)
        // The box starts with the helper's current selection before the helper takes it over.
        checkBox.isChecked = helper.isSectionSelected(section)
        // The helper keeps the box to update it; a tap (not a change the helper makes) selects the section.
        helper.onSectionCheckboxChanged(section, checkBox)
        checkBox.setOnClickListener { helper.setSectionSelected(section, checkBox.isChecked) }
        // Index 0 puts the box before the section's title.
        group.findViewById<ViewGroup>(R.id.section_title_group).addView(checkBox, 0)
    }

    private fun addParameterCheckBox(row: ViewGroup, parameter: DisplayParameter, helper: SectionCheckBoxCallback) {
        val checkBox = AppCompatCheckBox(activity)
        // Same pattern as the section box: initial state, hand-over to the helper, then a click
        // listener so the helper's own updates don't report back.
        checkBox.isChecked = helper.isParameterSelected(parameter)
        helper.onParameterCheckboxChanged(parameter, checkBox)
        checkBox.setOnClickListener { helper.setParameterSelected(parameter, checkBox.isChecked) }
        // Index 0 puts the box at the row's start.
        row.addView(checkBox, 0)
    }

    private fun updateVisibility() {
        if (!loaded) {
            return
        }
        // Visibility is evaluated for each built section and for each parameter in it, so
        // parameters of hidden sections are set as well.
        val visibility = configurationEditor.visibility
        sectionHolders.forEach { (section, holder) ->
            holder.setSectionVisibility(if (visibility.isSectionVisible(section)) View.VISIBLE else View.GONE)
            section.parameters.forEach { parameter ->
                holder.setParameterVisibility(parameter, if (visibility.isParameterVisible(parameter)) View.VISIBLE else View.GONE)
            }
        }
    }

    private fun updateHealth() {
        if (!loaded) {
            return
        }
        // Health labels come from the model per section and per parameter and go to the holders
        // built for this screen.
        val labels = configurationEditor.labels
        sectionHolders.forEach { (section, holder) ->
            holder.updateSectionHealth(labels.getSectionLabel(section))
            section.parameters.forEach { parameter -> holder.updateParameterHealth(parameter, labels.getParameterLabel(parameter)) }
        }
    }

    // ---------------------------------------- states ----------------------------------------

    override fun setStateFactory(factory: (ActivityState) -> StateDefinition?) {
        stateFactory = factory
    }

    override fun bindState(state: ActivityState, definition: StateDefinition) {
        // A bound definition takes precedence over the factory; binding the same state again
        // replaces it.
        stateDefinitions[state] = definition
    }

    override fun setUiState(state: ActivityState) {
        // The state is kept even when no definition is found, and the views then keep the previous
        // state's look.
        this.state = state
        val definition = stateDefinitions[state] ?: stateFactory?.invoke(state) ?: return
        definition.apply(activity)
    }

    /**
     * Same lookup as setUiState; the factory may return a new definition on each call.
     */
    private fun currentDefinition(): StateDefinition? = state?.let { stateDefinitions[it] ?: stateFactory?.invoke(it) }

    override fun onConfirm() {
        // Runs the continue action directly, without consulting its visibility or enablement.
        currentDefinition()?.continueButton?.action?.invoke()
    }

    override fun onCancel() {
        // Runs the back action directly, without consulting its visibility or enablement.
        currentDefinition()?.backButton?.action?.invoke()
    }

    /** A button of a state: its text, whether it is the highlighted (primary) one, and what it does. */
    class StateButton(val textResId: Int, val primary: Boolean, val action: () -> Unit)

    /**
     * What the configuration view shows in a state: the titles and the back and continue buttons
     * with when they show and are enabled.
     */
    open class StateDefinition protected constructor(builder: Builder<*>) {
        /**
         * Values are copied from the builder once; the lambdas below are evaluated again on each
         * apply.
         */
        val title: CharSequence? = builder.title
        val subTitle: CharSequence? = builder.subTitle
        val backButton: StateButton? = builder.backButton
        val continueButton: StateButton? = builder.continueButton
        private val backVisibility: () -> Boolean = builder.backVisibility
        private val continueVisibility: () -> Boolean = builder.continueVisibility
        private val backEnablement: () -> Boolean = builder.backEnablement
        private val continueEnablement: () -> Boolean = builder.continueEnablement
        private val verticalButtons: Boolean = builder.verticalButtons
        private val termsTitle: CharSequence? = builder.termsTitle
        private val termsMessage: CharSequence? = builder.termsMessage
        private val termsVisibility: () -> Boolean = builder.termsVisibility
        private val termsChecked: () -> Boolean = builder.termsChecked

        internal fun apply(activity: Activity) {
            // Vertical stacks the bottom-bar buttons, horizontal puts them side by side.
            activity.findViewById<LinearLayout>(R.id.bottomBar)?.orientation = if (verticalButtons) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
            // A null title or subtitle leaves the header text in place, e.g. what showHeaders set.
            title?.let { activity.findViewById<TextView>(R.id.text_header_1)?.text = it }
            subTitle?.let { activity.findViewById<TextView>(R.id.text_header_2)?.text = it }
            // The terms box is set up before the buttons because continue's enablement reads it.
            val terms = applyTerms(activity)
            applyButton(activity.findViewById(R.id.button_backward), backButton, backVisibility, backEnablement)
            // With terms shown, checking them enables continue as well.
            applyButton(activity.findViewById(R.id.button_forward), continueButton, continueVisibility) { continueEnablement() || terms?.isChecked == true }
        }

        /** The terms to accept, as a check box above the sections; null when the state shows none. */
        private fun applyTerms(activity: Activity): CheckBox? {
            // Without a head view there is no place for terms and none are shown.
            val head = activity.findViewById<ViewGroup>(R.id.head) ?: return null
            // Found by tag so repeated applies reuse one box instead of adding another.
            var box = head.findViewWithTag<CheckBox>(TERMS_TAG)
            // Terms show only with a title and a visibility lambda that returns true; otherwise an
            // existing box is hidden.
            if (termsTitle == null || !termsVisibility()) {
                box?.visibility = View.GONE
                return null
            }
            if (box == null) {
                box = CheckBox(activity).apply { tag = TERMS_TAG }
                head.addView(box)
            }
            box.visibility = View.VISIBLE
            // With a message, title and message go on two lines; without one, only the title.
            box.text = if (termsMessage == null) termsTitle else "$termsTitle\n$termsMessage"
            // The listener is removed first so setting the initial check state doesn't touch the
            // continue button.
            box.setOnCheckedChangeListener(null)
            box.isChecked = termsChecked()
            box.setOnCheckedChangeListener { _, checked ->
                activity.findViewById<Button>(R.id.button_forward)?.isEnabled = continueEnablement() || checked
            }
            return box
        }

        private companion object {
            const val TERMS_TAG = "stateTerms"
        }

        /**
         * A missing view does nothing; a null button hides the view but keeps its previous text
         * and listener.
         */
        private fun applyButton(view: Button?, button: StateButton?, visible: () -> Boolean, enabled: () -> Boolean) {
            view ?: return
            // visible() is only called when a button exists.
            view.visibility = if (button != null && visible()) View.VISIBLE else View.GONE
            if (button != null) {
                view.setText(button.textResId)
                view.isSelected = button.primary
                view.isEnabled = enabled()
                view.setOnClickListener { button.action() }
            }
        }

        /**
         * this as B holds because each concrete builder passes itself as B.
         */
        @Suppress("UNCHECKED_CAST")
        abstract class Builder<B : Builder<B>>(private val resources: Resources) {
            internal var title: CharSequence? = null
            internal var subTitle: CharSequence? = null
            internal var backButton: StateButton? = null
            internal var continueButton: StateButton? = null
            /**
             * Defaults: both buttons visible and enabled, terms hidden and unchecked, buttons side
             * by side.
             */
            internal var backVisibility: () -> Boolean = { true }
            internal var continueVisibility: () -> Boolean = { true }
            internal var backEnablement: () -> Boolean = { true }
            internal var continueEnablement: () -> Boolean = { true }
            internal var verticalButtons = false
            internal var termsTitle: CharSequence? = null
            internal var termsMessage: CharSequence? = null
            internal var termsVisibility: () -> Boolean = { false }
            internal var termsChecked: () -> Boolean = { false }

            /**
             * The resource texts are resolved immediately, not when the state is applied.
             */
            fun setTitles(titleResId: Int, subTitleResId: Int): B = setTitles(resources.getText(titleResId), resources.getText(subTitleResId))

            fun setTitles(title: CharSequence?, subTitle: CharSequence?): B {
                this.title = title
                this.subTitle = subTitle
                return this as B
            }

            fun setTitles(title: TranslatedString?, subTitle: TranslatedString?): B =
                setTitles(title?.getTranslation(resources), subTitle?.getTranslation(resources))

            /**
             * Leaves the subtitle as it was.
             */
            fun setTitle(titleResId: Int): B {
                title = resources.getText(titleResId)
                return this as B
            }

            fun setSubTitle(subTitle: CharSequence?): B {
                this.subTitle = subTitle
                return this as B
            }

            fun setSubTitle(subTitle: TranslatedString?): B = setSubTitle(subTitle?.getTranslation(resources))

            /** The highlighted button, in the continue button's place. */
            fun setPrimaryButton(textResId: Int, action: () -> Unit): B = setContinueButton(textResId, true, action)

            /** The other button, in the back button's place. */
            fun setSecondaryButton(textResId: Int, primary: Boolean, action: () -> Unit): B = setBackButton(textResId, primary, action)

            /** Stacks the two buttons instead of placing them side by side. */
            fun enableVerticalButtons(): B {
                verticalButtons = true
                return this as B
            }

            fun setContinueButton(textResId: Int, action: () -> Unit): B = setContinueButton(textResId, false, action)

            /**
             * Replaces any earlier continue button.
             */
            fun setContinueButton(textResId: Int, primary: Boolean, action: () -> Unit): B {
                continueButton = StateButton(textResId, primary, action)
                return this as B
            }

            /** The one button of a step page: the continue button. */
            fun configureButton(textResId: Int, action: () -> Unit): B = setContinueButton(textResId, true, action)

            fun setBackButton(textResId: Int, action: () -> Unit): B = setBackButton(textResId, false, action)

            /**
             * Replaces any earlier back button.
             */
            fun setBackButton(textResId: Int, primary: Boolean, action: () -> Unit): B {
                backButton = StateButton(textResId, primary, action)
                return this as B
            }

            fun setBackVisibility(visibility: () -> Boolean): B {
                backVisibility = visibility
                return this as B
            }

            fun setContinueVisibility(visibility: () -> Boolean): B {
                continueVisibility = visibility
                return this as B
            }

            fun setBackEnablement(enablement: () -> Boolean): B {
                backEnablement = enablement
                return this as B
            }

            fun setContinueEnablement(enablement: () -> Boolean): B {
                continueEnablement = enablement
                return this as B
            }

            /** Terms the user accepts by checking them (e.g. before a write that can't be undone). */
            fun setTerms(titleResId: Int, messageResId: Int): B {
                // Both texts are resolved now; the box still needs a visibility lambda returning
                // true to show.
                termsTitle = resources.getText(titleResId)
                termsMessage = resources.getText(messageResId)
                return this as B
            }

            fun setTermsVisibility(visibility: () -> Boolean): B {
                termsVisibility = visibility
                return this as B
            }

            /** Whether the terms show as accepted when the state is shown. */
            fun setTermsChecked(checked: () -> Boolean): B {
                termsChecked = checked
                return this as B
            }
        }

        class StateDefinitionBuilder(resources: Resources) : Builder<StateDefinitionBuilder>(resources) {
            /**
             * Builds a plain definition from the values set so far.
             */
            fun build(): StateDefinition = StateDefinition(this)
        }
    }

    /** A page of a step-by-step workflow (wizard) shown in the configuration view. */
    class WizardPageStateDefinition private constructor(builder: StateDefinitionBuilder) : StateDefinition(builder) {

        class StateDefinitionBuilder(resources: Resources) : StateDefinition.Builder<StateDefinitionBuilder>(resources) {
            /**
             * The private constructor leaves this builder as the only way to create a wizard page.
             */
            fun build(): WizardPageStateDefinition = WizardPageStateDefinition(this)
        }
    }
}
