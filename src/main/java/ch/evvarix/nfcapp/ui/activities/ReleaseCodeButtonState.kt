package ch.evvarix.nfcapp.ui.activities

/**
 * Each flag tells whether the add, paste or clear button can be used.
 */
interface ReleaseCodeButtonState {
    val isAddEnabled: Boolean
    val isPasteEnabled: Boolean
    val isClearEnabled: Boolean
}
