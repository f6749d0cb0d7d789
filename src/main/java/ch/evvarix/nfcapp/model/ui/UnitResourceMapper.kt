/*
 * Resolves a string resource for every Unit value once at construction, matching the resource name
 * to the unit name, so the translate methods can look units up without failing later.
 */
package ch.evvarix.nfcapp.model.ui

import android.content.Context
import ch.evvarix.nfcapp.evvarix_devices.R
import ch.evvarix.nfcapp.profile.Unit

class UnitResourceMapper(private val context: Context) {

	private val unitResourceIds: Map<Unit, Int>

	init {
		// The package is taken from a known unit string so getIdentifier searches the package
		// holding the unit strings; require aborts construction if any unit lacks one.
		var packageName = context.resources.getResourcePackageName(R.string.M3_PER_HOUR)
		unitResourceIds = Unit.values().associate {
			val result = context.resources.getIdentifier(it.name, "string", packageName)
			require(result != 0) { "no resource id for name ${it.name}" }
			return@associate it to result
		}
	}

	private fun createTranslation(unit: Unit, resourceId: Int): TranslatedString = TranslatedString.fromResource(context, resourceId, unit.name)

	fun translate(unit: Unit): TranslatedString = unitResourceIds[unit]?.let { createTranslation(unit, it) } ?: error("Every unit is guaranteed to have a resource ID")

	fun getAllTranslations() = unitResourceIds.map { createTranslation(it.key, it.value) }

  fun translateToString(unit: Unit) = translate(unit).getTranslation(context.resources)

}
