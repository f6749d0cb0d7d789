/*
 * Pairs a UI profile with the profile warnings that belong to it.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.UiProfile

data class UiProfileWithWarnings(val uiProfile: UiProfile, val warnings: List<ProfileWarning>)
