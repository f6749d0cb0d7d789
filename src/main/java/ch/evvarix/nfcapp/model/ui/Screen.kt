/*
 * Jackson builds each Screen through the nested Builder, calling its set-prefixed methods and then
 * build. The private constructor reads the builder once and copies the section list with toList,
 * so later builder changes never reach a built screen.
 */
package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.R
import javax.validation.Valid
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

/**
 * One screen of a UI profile: its sections, and the picture shown at its top (a fixed image, or
 * a function choosing the image by the device values).
 */
@JsonDeserialize(builder = Screen.Builder::class)
class Screen private constructor(builder: Builder) {

    /**
     * Each layout carries the Android string resource id of its title.
     */
    enum class ScreenLayout(val titleStringId: Int) {
        MAIN(R.string.screen_layout_main),
        CONFIGURATION(R.string.screen_layout_configuration),
        ADVANCED_OPERATIONS(R.string.screen_layout_advanced_operations),
        DEVICE_VALUES(R.string.screen_layout_device_values),
    }

    /**
     * MAIN unless the profile sets a layout; image and getImageName stay null when not given.
     */
    val layout: ScreenLayout = builder.layout
    @field:Valid
    val sections: List<Section> = builder.sections.toList()
    val image: String? = builder.image
    val getImageName: JavaScriptFunction? = builder.getImageName

    override fun toString(): String = "Screen($layout, $sections)"

    @JsonPOJOBuilder(withPrefix = "set")
    class Builder {
        internal var layout: ScreenLayout = ScreenLayout.MAIN
        internal val sections: MutableList<Section> = mutableListOf()
        internal var image: String? = null
        internal var getImageName: JavaScriptFunction? = null

        fun setLayout(layout: ScreenLayout) = apply { this.layout = layout }
        fun setImage(image: String?) = apply { this.image = image }
        fun setGetImageName(getImageName: JavaScriptFunction?) = apply { this.getImageName = getImageName }
        /**
         * setSections replaces the collected sections, so it drops any added earlier with
         * addSection, while addSection appends to the current list.
         */
        fun setSections(sections: List<Section>) = apply { this.sections.clear(); this.sections.addAll(sections) }
        fun addSection(section: Section) = apply { sections.add(section) }
        fun build(): Screen = Screen(this)
    }
}
