/*
 * Converts numeric display values between a parameter's display unit and the unit the settings
 * prefer for that unit's category, and supplies the translated name of the preferred unit. getUnit
 * drives everything: it resolves the display unit name to a base unit and category, reads that
 * category's preference and adjusts it for temperature deltas. Numbers are widened to BigDecimal,
 * converted with Unit.convert and narrowed back to their original boxed type. Non-numbers, and
 * parameters whose unit does not resolve, pass through unchanged.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper
import java.math.BigDecimal
import java.math.RoundingMode

class UnitConverterImpl constructor(private val settings: UnitCategoryHandler, private val unitTranslationProvider: UnitResourceMapper) : UnitConverter {

    private enum class ConversionDirection {
        SOURCE_TO_TARGET, TARGET_TO_SOURCE
    }

    /**
     * SOURCE_TO_TARGET goes from the display unit to the preferred unit and TARGET_TO_SOURCE goes
     * back; Unit.convert throws when the table links the two units in neither direction.
     */
    private fun <T : Number?> convertDisplayValue(displayParameter: DisplayParameter, unconvertedDisplayValue: T, direction: ConversionDirection): T {
        val unit = getUnit(displayParameter)
        if (unit == null) {
            return unconvertedDisplayValue
        }
        val valueBigDecimal = toBigDecimal(unconvertedDisplayValue)
        // A non-null result from getUnit means this name already parsed as a Unit constant there.
        val sourceUnit = Unit.valueOf(displayParameter.displayUnit.name ?: "")
        return toNumberType(if (direction == ConversionDirection.SOURCE_TO_TARGET) Unit.convert(valueBigDecimal, sourceUnit, unit) else Unit.convert(valueBigDecimal, unit, sourceUnit), unconvertedDisplayValue!!.javaClass)
    }

    /**
     * Long results are rounded half up to whole numbers, e.g. 212.5 becomes 213; Double results
     * drop the BigDecimal scale; any other type throws.
     */
    private fun <T : Number?> toNumberType(value: BigDecimal, targetClass: Class<T>): T {
        val result: Number?
        result = if (targetClass == BigDecimal::class.java) {
            value
        } else if (targetClass == java.lang.Long.TYPE || targetClass == java.lang.Long::class.java) {
            value.setScale(0, RoundingMode.HALF_UP).toLong()
        } else if (targetClass == java.lang.Double::class.java || targetClass == java.lang.Double.TYPE) {
            value.toDouble()
        } else {
            throw IllegalArgumentException("unknown type " + value.javaClass.simpleName)
        }
        return result as T
    }

    /**
     * BigDecimal.valueOf(Double) uses the double's shortest decimal string, so 0.1 stays 0.1;
     * Integer, Float and other Number types throw.
     */
    private fun <T : Number?> toBigDecimal(valueNumber: T): BigDecimal {
        val valueBigDecimal: BigDecimal
        valueBigDecimal = if (valueNumber is BigDecimal) {
            valueNumber
        } else if (valueNumber is Long) {
            BigDecimal.valueOf(valueNumber as Long)
        } else if (valueNumber is Double) {
            BigDecimal.valueOf(valueNumber as Double)
        } else {
            throw IllegalArgumentException("unknown type " + valueNumber!!.javaClass.simpleName)
        }
        return valueBigDecimal
    }

    /**
     * Falls back to the parameter's own display unit text when no preferred unit applies.
     */
    override fun getDisplayUnitText(displayParameter: DisplayParameter) : TranslatedString? {
        val unit = getUnit(displayParameter)
        if (unit == null) {
            return displayParameter.displayUnit
        }
        return unitTranslationProvider.translate(unit)
    }

    override fun getUnit(displayParameter: DisplayParameter): Unit? {
        // A null display unit or name, a name that is not a Unit constant, or a unit that is no
        // category's base unit each yield null, which makes the value conversions pass values
        // through.
        val name = displayParameter.displayUnit?.name ?: return null
        val category = try {
            val baseUnit = Unit.valueOf(name)
            Unit.UnitCategory.findCategory(baseUnit)
        } catch (e: IllegalArgumentException) {
            return null
        }
        val baseCategory = category.baseCategory
        // Preferences are stored per base category, so a DIFFERENTIAL_CELSIUS parameter reads the
        // TEMPERATURE setting, and a Fahrenheit preference makes it DIFFERENTIAL_FAHRENHEIT.
        val prefUnit = settings.getUnit(baseCategory)
        return category.toPreferredUnit(prefUnit)
    }

    /**
     * Values that are not numbers, such as strings, are returned as they are; numbers are cast
     * back to T after conversion.
     */
    override fun <T> toSourceValue(displayParameter: DisplayParameter, convertedDisplayValue: T): T {
        if (convertedDisplayValue !is Number) {
            return convertedDisplayValue
        }
        return convertDisplayValue(displayParameter, convertedDisplayValue, ConversionDirection.TARGET_TO_SOURCE) as T
    }

    /**
     * Same pass-through rule as toSourceValue, converting in the opposite direction.
     */
    override fun <T> toDisplayValue(displayParameter: DisplayParameter, unconvertedDisplayValue: T): T {
        if (unconvertedDisplayValue !is Number) {
            return unconvertedDisplayValue
        }
        return convertDisplayValue(displayParameter, unconvertedDisplayValue, ConversionDirection.SOURCE_TO_TARGET) as T
    }
}
