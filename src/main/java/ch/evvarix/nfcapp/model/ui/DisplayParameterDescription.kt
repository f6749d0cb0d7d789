package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidDisplayParameterDescription

/**
 * An explanation shown for a parameter: a text and an image from the profile files.
 */
@ValidDisplayParameterDescription
data class DisplayParameterDescription(
    val text: TranslatedString? = null,
    val image: String = "",
)
