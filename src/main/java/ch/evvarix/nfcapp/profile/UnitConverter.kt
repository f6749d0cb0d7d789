/*
 * Declares how a display parameter's value is converted to and from the preferred unit, and how
 * that unit is named.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.TranslatedString

/**
 * Converts values and internationalizes units.
 */
interface UnitConverter {

    /**
     * Reverses toDisplayValue, taking a shown value back to the parameter's own unit.
     */
    fun <T> toSourceValue(displayParameter: DisplayParameter, convertedDisplayValue: T): T
    fun <T> toDisplayValue(displayParameter: DisplayParameter, unconvertedDisplayValue: T): T
    fun getDisplayUnitText(displayParameter: DisplayParameter): TranslatedString?
    fun getUnit(displayParameter: DisplayParameter): Unit?

}
