package ch.evvarix.nfcapp.model.ui

import android.content.Context
import android.content.res.Resources
import ch.evvarix.nfcapp.profile.TranslatableObjectIdResolver
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIdentityInfo
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.ObjectIdGenerators

/**
 * A text in several languages. In a UI profile each is defined once (under 'strings', with a name
 * and one entry per language code: en, de, fr, it) and referred to by its name everywhere else.
 */
@JsonIdentityInfo(
    generator = ObjectIdGenerators.PropertyGenerator::class,
    property = "name",
    scope = TranslatedString::class,
    resolver = TranslatableObjectIdResolver::class
)
class TranslatedString @JsonCreator constructor(@JsonProperty("name") val name: String?) {

    /** The text in each language (given in the UI profile under the language code). */
    var en: String? = null
    var de: String? = null
    var fr: String? = null
    var it: String? = null

    @JsonIgnore
    private var resourceId: Int = 0

    /** Texts by language code ("en", "de", ...), for the languages given. */
    @get:JsonIgnore
    val values: Map<String, String>
        get() = listOf("en" to en, "de" to de, "fr" to fr, "it" to it)
            .mapNotNull { (language, text) -> text?.let { language to it } }.toMap()

    /** The text for the language of the given resources, else English, else any given text, else the name. */
    fun getTranslation(resources: Resources): String {
        if (resourceId != 0) return resources.getString(resourceId)
        val locales = resources.configuration.locales
        val language = if (locales.isEmpty) DEFAULT_LANGUAGE else locales[0].language
        return getTranslation(language)
    }

    fun getTranslation(languageIdentifier: String): String =
        values[languageIdentifier] ?: values[DEFAULT_LANGUAGE] ?: values.values.firstOrNull() ?: name ?: ""

    override fun toString(): String = name ?: values.values.firstOrNull() ?: ""

    /** The same text (name and translations): an enum's value read from another copy of the profile is found in its map. */
    override fun equals(other: Any?): Boolean = other is TranslatedString && other.name == name && other.values == values

    override fun hashCode(): Int = name.hashCode() * 31 + values.hashCode()

    companion object {
        private const val DEFAULT_LANGUAGE = "en"

        /** The same text in every language. */
        @JvmStatic
        fun of(text: String): TranslatedString = TranslatedString(null).apply { en = text }

        @JvmStatic
        fun empty(): TranslatedString = of("")

        /** A text taken from an Android string resource. */
        @JvmStatic
        fun fromResource(context: Context, resourceId: Int, name: String): TranslatedString =
            TranslatedString(name).apply {
                this.resourceId = resourceId
                en = context.getString(resourceId)
            }
    }
}
