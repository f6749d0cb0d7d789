package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.DeviceProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

/**
 * A titled group of parameters on a screen, which the user can expand and collapse unless its
 * expansion is DISABLED.
 */
@JsonDeserialize(builder = Section.Builder::class)
class Section private constructor(builder: Builder) : VisibleElement {

    /** How the section starts out on the screen. */
    enum class Expansion {
        EXPANDED, COLLAPSED, DISABLED
    }

    /** The state of an expandable section while it is shown. */
    enum class ExpansionState {
        EXPANDED, COLLAPSED
    }

    val title: TranslatedString? = builder.title
    val expansion: Expansion = builder.expansion
    val parameters: List<DisplayParameter> = builder.parameters.toList()
    override val isVisible: JavaScriptFunction? = builder.isVisible
    override val inputDeviceProperties: List<DeviceProperty> get() = emptyList()
    override val outputDeviceProperties: List<DeviceProperty> get() = emptyList()

    fun parameters(): List<DisplayParameter> = parameters

    override fun toString(): String = "Section(${title?.name}, $parameters)"

    @JsonPOJOBuilder(withPrefix = "set")
    class Builder {
        internal var title: TranslatedString? = null
        internal var expansion: Expansion = Expansion.EXPANDED
        internal val parameters: MutableList<DisplayParameter> = mutableListOf()
        internal var isVisible: JavaScriptFunction? = null

        fun setTitle(title: TranslatedString?) = apply { this.title = title }
        fun setExpansion(expansion: Expansion) = apply { this.expansion = expansion }
        fun setIsVisible(isVisible: JavaScriptFunction?) = apply { this.isVisible = isVisible }
        fun setParameters(parameters: List<DisplayParameter>) = apply { this.parameters.clear(); this.parameters.addAll(parameters) }
        fun addParameter(parameter: DisplayParameter) = apply { parameters.add(parameter) }
        fun addParameters(parameters: Collection<DisplayParameter>) = apply { this.parameters.addAll(parameters) }
        fun build(): Section = Section(this)
    }
}
