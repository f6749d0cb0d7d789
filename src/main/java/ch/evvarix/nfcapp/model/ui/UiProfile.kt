package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.DeviceProfile
import com.fasterxml.jackson.annotation.JacksonInject
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

/**
 * How the app shows one device profile: its texts, parameters and screens, and the workflows its
 * buttons start. Read from the UI profile (YAML) that belongs to the device profile.
 */
@JsonDeserialize(builder = UiProfile.Builder::class)
class UiProfile private constructor(builder: Builder) {

    val deviceProfile: DeviceProfile = builder.deviceProfile
    val name: String? = builder.name
    val deviceDescription: String? = builder.deviceDescription
    val simulateInDemoMode: PoweredMode = builder.simulateInDemoMode
    val strings: List<TranslatedString> = builder.strings.toList()
    val parameters: List<DisplayParameter> = builder.parameters.toList()
    val screens: List<Screen> = builder.screens.toList()
    val releaseCodeModules: List<String> = builder.releaseCodeModules.toList()
    val configurableMenuOption: Screen? = builder.configurableMenuOption
    val configurableWorkflows: List<ConfigurableWorkflowConfiguration> = builder.configurableWorkflows.toList()

    private val parametersByName: Map<String?, DisplayParameter> = parameters.associateBy { it.name }

    /** All sections of all screens. */
    val sections: List<Section> get() = screens.flatMap { it.sections }

    fun getParameter(name: String?): DisplayParameter? = parametersByName[name]

    fun hasParameter(name: String?): Boolean = parametersByName.containsKey(name)

    fun hasConfigurableMenuOption(): Boolean = configurableMenuOption != null

    override fun toString(): String = "UiProfile($name for ${deviceProfile.name})"

    companion object {
        /** The UI profile of a device profile that has none: no parameters, no screens. */
        @JvmField
        val EMPTY_UI_PROFILE: UiProfile = Builder(
            DeviceProfile("", DeviceProfile.ProfileSource.BUILT_IN, 0, 0, emptyList())
        ).build()
    }

    @JsonPOJOBuilder(withPrefix = "set")
    class Builder @JsonCreator(mode = JsonCreator.Mode.PROPERTIES) constructor(
        @JacksonInject("ch.evvarix.nfcapp.profile.DeviceProfile") internal val deviceProfile: DeviceProfile
    ) {
        internal var name: String? = null
        internal var deviceDescription: String? = null
        internal var simulateInDemoMode: PoweredMode = PoweredMode.NO
        internal val strings: MutableList<TranslatedString> = mutableListOf()
        internal val parameters: MutableList<DisplayParameter> = mutableListOf()
        internal val screens: MutableList<Screen> = mutableListOf()
        internal val releaseCodeModules: MutableList<String> = mutableListOf()
        internal var configurableMenuOption: Screen? = null
        internal val configurableWorkflows: MutableList<ConfigurableWorkflowConfiguration> = mutableListOf()

        fun setName(name: String?) = apply { this.name = name }
        fun setDeviceDescription(deviceDescription: String?) = apply { this.deviceDescription = deviceDescription }
        fun setSimulateInDemoMode(mode: PoweredMode) = apply { this.simulateInDemoMode = mode }
        fun setStrings(strings: List<TranslatedString>) = apply { this.strings.clear(); this.strings.addAll(strings) }
        fun setParameters(parameters: List<DisplayParameter>) = apply { this.parameters.clear(); this.parameters.addAll(parameters) }
        fun setScreens(screens: List<Screen>) = apply { this.screens.clear(); this.screens.addAll(screens) }
        fun setReleaseCodeModules(modules: List<String>) = apply { this.releaseCodeModules.clear(); this.releaseCodeModules.addAll(modules) }
        fun setConfigurableMenuOption(screen: Screen?) = apply { this.configurableMenuOption = screen }
        fun setConfigurableWorkflows(workflows: List<ConfigurableWorkflowConfiguration>) = apply { this.configurableWorkflows.clear(); this.configurableWorkflows.addAll(workflows) }
        fun addParameters(parameters: Collection<DisplayParameter>) = apply { this.parameters.addAll(parameters) }
        fun addScreen(screen: Screen?) = apply { if (screen != null) screens.add(screen) }
        fun addReleaseCodeModule(module: String) = apply { releaseCodeModules.add(module) }
        fun build(): UiProfile = UiProfile(this)
    }
}
