/*
 * Maps a unit category to the concrete Unit to use for it.
 */
package ch.evvarix.nfcapp.profile

interface UnitCategoryHandler {
    fun getUnit(unitCategory: Unit.UnitCategory): Unit
}
