/*
 * Lists the units the app can display and converts BigDecimal values between them as value ×
 * factor + offset, using a table filled once in the companion's init block. Units are grouped into
 * categories by base unit, and a category decides how a preferred unit from the settings applies,
 * with temperature deltas mapped to differential units. convert and decimalDigitsFor both try the
 * stored forward entry for a pair first and otherwise invert the reverse entry. The converted
 * value is then rescaled so that it keeps a minimum number of significant digits.
 */
package ch.evvarix.nfcapp.profile

import annotations.AnalyticsEvent
import ch.evvarix.nfcapp.model.ui.TranslatedString
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.EnumMap

@AnalyticsEvent
enum class Unit {

    M3, LITER, GALLON, CUBIC_FEET,
    M3_PER_SECOND, M3_PER_MINUTE, M3_PER_HOUR,
    LITERS_PER_SECOND, LITERS_PER_MINUTE, LITERS_PER_HOUR,
    GALLONS_PER_MINUTE, CUBIC_FEET_PER_MINUTE,
    PASCAL, BAR, POUNDS_PER_SQUARE_INCH, INCH_WATER_COLUMN,
    DEGREE_CELSIUS, DEGREE_FAHRENHEIT, KELVIN,
    DIFFERENTIAL_CELSIUS, DIFFERENTIAL_FAHRENHEIT, DIFFERENTIAL_KELVIN,
    WATT, KILOWATT, MEGAWATT, TON, BRITISH_THERMAL_UNIT_PER_HOUR, KILO_BRITISH_THERMAL_UNIT_PER_HOUR,
    JOULE, KILOJOULE, MEGAJOULE, GIGAJOULE,
    WATT_HOUR, KILOWATT_HOUR, MEGAWATT_HOUR,
    TON_HOUR, BRITISH_THERMAL_UNIT, KILO_BRITISH_THERMAL_UNIT;

    /**
     * Each category lists one or more base units, and only a base unit resolves to a category; for
     * example, LITER and DEGREE_FAHRENHEIT belong to none.
     */
    enum class UnitCategory(vararg baseUnit: Unit) {

        VOLUME(M3), AIR_FLOW(M3_PER_HOUR), WATER_FLOW(GALLONS_PER_MINUTE, M3_PER_SECOND),
        PRESSURE(PASCAL),
        TEMPERATURE(DEGREE_CELSIUS, KELVIN), TEMPERATURE_DELTA(DIFFERENTIAL_CELSIUS, DIFFERENTIAL_KELVIN),
        POWER(WATT), ENERGY(JOULE);

        companion object CategoryLookup {

            @JvmStatic
            fun findCategory(baseUnit: Unit): UnitCategory {
                // Scans categories in declaration order and returns the first whose list contains
                // the unit; any non-base unit throws, which UnitConverterImpl.getUnit catches and
                // turns into null.
                return values().firstOrNull { it.baseUnits.contains(baseUnit) }
                        ?: throw IllegalArgumentException("no category for base unit ${baseUnit.name}")
            }

        }

        val baseUnits = baseUnit.toList()

        /**
         * Maps an absolute temperature preference to its differential counterpart; any other
         * input, including DEGREE_CELSIUS or a non-temperature unit, gives DIFFERENTIAL_CELSIUS.
         */
        private fun differentialUnitFor(temperatureUnit: Unit): Unit {
            return when (temperatureUnit) {
                DEGREE_FAHRENHEIT -> DIFFERENTIAL_FAHRENHEIT
                KELVIN -> DIFFERENTIAL_KELVIN
                else -> DIFFERENTIAL_CELSIUS
            }
        }

        /**
         * Only TEMPERATURE_DELTA alters the preference: a DEGREE_FAHRENHEIT preference yields
         * DIFFERENTIAL_FAHRENHEIT, while every other category returns the preference unchanged.
         */
        fun toPreferredUnit(preferencesTargetUnit: Unit): Unit {
            return when(this) {
                TEMPERATURE_DELTA -> differentialUnitFor(preferencesTargetUnit)
                else -> preferencesTargetUnit
            }
        }

        /**
         * TEMPERATURE_DELTA has no preference of its own and reads the TEMPERATURE one, so callers
         * look up settings with baseCategory and then apply toPreferredUnit.
         */
        val baseCategory: UnitCategory get() = when (this) {
            TEMPERATURE_DELTA -> TEMPERATURE
            else -> this
        }

    }

    /** The name of the unit as a UI profile refers to it (displayUnit: M3_PER_HOUR). */
    val displayName: TranslatedString get() = TranslatedString(name)

    companion object {

        // Keyed by source unit, then by target unit; each pair is stored in one direction only,
        // and the opposite direction is computed by inverting it in convert.
        private val CONVERSIONS: MutableMap<Unit, MutableMap<Unit, Conversion>> = EnumMap(Unit::class.java)

        // Creates the inner map on the first entry for a source and overwrites an earlier entry
        // for the same pair; the default zero offset makes the conversion a pure scale and gives
        // the offset scale 14.
        private fun putConversion(source: Unit, target: Unit, factor: String, offset: String = "0.00000000000000") {
            var map = CONVERSIONS[source]
            if (map == null) {
                map = EnumMap(Unit::class.java)
            }
            map[target] = Conversion(factor, offset)
            CONVERSIONS[source] = map
        }

        private fun findConversion(fromUnit: Unit, toUnit: Unit): Conversion? {
            val map = CONVERSIONS[fromUnit]
            return map?.get(toUnit)
        }

        // Entries are not chained, so a pair with no direct entry in either direction, such as
        // LITER to CUBIC_FEET, makes convert throw even though both link to M3.
        init {
            // volume
            putConversion(M3, LITER, "1000.000000000000")
            putConversion(M3, CUBIC_FEET, "35.31467")
            putConversion(GALLON, M3, "0.0037854117891320312")

            // air flow
            putConversion(M3_PER_HOUR, M3_PER_SECOND, "0.0002777777777777778")
            putConversion(M3_PER_HOUR, M3_PER_MINUTE, "0.016666666666666666")
            putConversion(M3_PER_HOUR, CUBIC_FEET_PER_MINUTE, "0.5885777786915")
            putConversion(M3_PER_HOUR, GALLONS_PER_MINUTE, "4.40286753930247")
            putConversion(M3_PER_HOUR, LITERS_PER_SECOND, "0.2777777777778")
            putConversion(M3_PER_HOUR, LITERS_PER_MINUTE, "16.666666666667")
            putConversion(M3_PER_HOUR, LITERS_PER_HOUR, "1000.000000000000")

            // water flow
            putConversion(GALLONS_PER_MINUTE, M3_PER_SECOND, "0.0000630901964")
            putConversion(GALLONS_PER_MINUTE, M3_PER_MINUTE, "0.003785411784")
            putConversion(GALLONS_PER_MINUTE, M3_PER_HOUR, "0.2271247074")
            putConversion(GALLONS_PER_MINUTE, CUBIC_FEET_PER_MINUTE, "0.13368055419447")
            putConversion(GALLONS_PER_MINUTE, LITERS_PER_SECOND, "0.0630901964")
            putConversion(GALLONS_PER_MINUTE, LITERS_PER_MINUTE, "3.785411784")
            putConversion(GALLONS_PER_MINUTE, LITERS_PER_HOUR, "227.12470704")

            putConversion(M3_PER_SECOND, M3_PER_MINUTE, "60.000000000000")
            putConversion(M3_PER_SECOND, CUBIC_FEET_PER_MINUTE, "2118.8800032894")

            putConversion(M3_PER_SECOND, LITERS_PER_SECOND, "1000.000000000000")
            putConversion(M3_PER_SECOND, LITERS_PER_MINUTE, "60000.000000000000")
            putConversion(M3_PER_SECOND, LITERS_PER_HOUR, "3600000.000000000000")

            // pressure
            putConversion(PASCAL, INCH_WATER_COLUMN, "0.004014631")
            putConversion(PASCAL, BAR, "0.000010000000")
            putConversion(PASCAL, POUNDS_PER_SQUARE_INCH, "0.000145037738")

            // temperature
            putConversion(DEGREE_CELSIUS, KELVIN, "1.000000000000", "273.150000000000")
            putConversion(DEGREE_CELSIUS, DEGREE_FAHRENHEIT, "1.8000000000000", "32.00000000000")
            putConversion(KELVIN, DEGREE_FAHRENHEIT, "1.8000000000000", "-459.670000000000")

            // temperature delta
            putConversion(DIFFERENTIAL_CELSIUS, DIFFERENTIAL_KELVIN, "1.000000000000")
            putConversion(DIFFERENTIAL_CELSIUS, DIFFERENTIAL_FAHRENHEIT, "1.8000000000000")
            putConversion(DIFFERENTIAL_KELVIN, DIFFERENTIAL_FAHRENHEIT, "1.8000000000000")

            // power
            putConversion(WATT, KILOWATT, "0.001000000000")
            putConversion(WATT, MEGAWATT, "0.000001000000000")
            putConversion(WATT, TON, "0.000284345137")
            putConversion(WATT, BRITISH_THERMAL_UNIT_PER_HOUR, "3.4121416328045333")
            putConversion(WATT, KILO_BRITISH_THERMAL_UNIT_PER_HOUR, "0.0034121416328045333")

            // work
            putConversion(JOULE, KILOJOULE, "0.001000000000")
            putConversion(JOULE, MEGAJOULE, "0.000001000000000")
            putConversion(JOULE, GIGAJOULE, "0.000000001000000000")
            putConversion(JOULE, WATT_HOUR, "0.0002777777777777778")
            putConversion(JOULE, KILOWATT_HOUR, "0.0000002777777777777778")
            putConversion(JOULE, MEGAWATT_HOUR, "0.0000000002777777777777778")
            putConversion(JOULE, TON_HOUR, "0.00000007898476002611")
            putConversion(JOULE, BRITISH_THERMAL_UNIT, "0.00094781707774915")
            putConversion(JOULE, KILO_BRITISH_THERMAL_UNIT, "0.00000094781707774915")

        }

        // Lower bound on the significant digits kept in convert's result; more are kept when both
        // the value and the factor carry more.
        private const val MIN_PRECISION = 4

        // Equal units return the value untouched, with no rescaling; a pair with no stored entry
        // in either direction throws UnsupportedOperationException.
        @JvmStatic
        fun convert(value: BigDecimal, fromUnit: Unit, toUnit: Unit): BigDecimal {
            if (fromUnit == toUnit) {
                return value
            }
            var result: BigDecimal? = null
            var conversion: Conversion? = findConversion(fromUnit, toUnit)
            if (conversion != null) {
                result = value.multiply(conversion.factor).add(conversion.offset)
            } else {
                // Inverts the reverse entry as (value − offset) ÷ factor, e.g. 212 °F → (212 − 32)
                // ÷ 1.8 = 100 °C; divide with only a rounding mode keeps the dividend's scale,
                // which the subtraction raises to at least the offset's scale.
                conversion = findConversion(toUnit, fromUnit)
                if (conversion != null) {
                    // inverse conversion
                    result = value.subtract(conversion.offset).divide(conversion.factor, RoundingMode.HALF_UP)
                }
            }
            if (result == null) {
                throw UnsupportedOperationException(
                        String.format("no unit conversion %s -> %s available", fromUnit.name, toUnit.name))
            }
            // return value scaled appropriately
            // we assume that at least precision of source value is preserved in result or that MIN_PRECISION is used
            val precision = value.precision()
            // Takes the factor's precision; one less than the smaller of the value and factor
            // precisions becomes the digit target when it exceeds MIN_PRECISION.
            val offsetPrecision = conversion!!.factor.precision()
            // For 100 °C → °F: the value has precision 3 and the factor has 14, so p = 2 and
            // MIN_PRECISION 4 wins.
            val p = Math.min(precision, offsetPrecision) - 1
            // insure positive scale
            val effectiveMinPrecision = Math.max(0, Math.max(MIN_PRECISION, p) - result.precision() + result.scale())
            // The scale is the target digit count minus the integer digits (precision − scale):
            // 212.0000000000000 has 3 integer digits, so the scale is 4 − 3 = 1 and the result is
            // 212.0, while 1 PASCAL → BAR gives the scale 4 − 10 + 14 = 8, or 0.00001000.
            return result.setScale(effectiveMinPrecision, RoundingMode.HALF_UP)
        }

        // Adjusts a digit count for the source unit by the magnitude of the factor and ignores the
        // offset: for M3_PER_HOUR to LITERS_PER_HOUR, log10(1000) = 3 turns 2 digits into 0, and
        // the inverse direction negates the log, turning 2 into 5. The same unit or an unlinked
        // pair keeps the given count.
        fun decimalDigitsFor(decimalDigitsBaseUnit: Int, sourceUnit: Unit, targetUnit: Unit): Int {
            // number of decimal digits derived from the magnitude of the conversion factor
            val forward = findConversion(sourceUnit, targetUnit)
            if (forward != null) {
                val log = Math.log10(forward.factor.toDouble())
                return scaleDigits(decimalDigitsBaseUnit, log)
            }
            val inverse = findConversion(targetUnit, sourceUnit)
            return if (inverse != null) {
                val log = -Math.log10(inverse.factor.toDouble())
                scaleDigits(decimalDigitsBaseUnit, log)
            } else {
                decimalDigitsBaseUnit
            }
        }

        // A factor below one adds ceil(−log) digits, e.g. 0.000284 (log ≈ −3.55) adds 4; a factor
        // of one or more removes floor(log); the result is clamped at zero.
        private fun scaleDigits(decimalDigitsBaseUnit: Int, log: Double): Int {
            val d = decimalDigitsBaseUnit + if (log >= 0) -Math.floor(log) else Math.ceil(-log)
            return if (d > 0) d.toInt() else 0
        }
    }

    /**
     * Holds the parsed factor and offset with the scale they were written with, which convert
     * relies on for its division scale and its precision.
     */
    private class Conversion internal constructor(factor: String, offset: String) {
        internal val factor = BigDecimal(factor)
        internal val offset = BigDecimal(offset)

    }

}
