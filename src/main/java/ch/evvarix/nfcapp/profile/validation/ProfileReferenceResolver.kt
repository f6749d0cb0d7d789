package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.UiProfile

/**
 * Finds the UI profile of another device profile, named by header version (dhv) and data version (ddv).
 */
fun interface ProfileReferenceResolver {
    @Throws(Exception::class)
    fun resolve(dhv: Int, ddv: Int): UiProfile
}
