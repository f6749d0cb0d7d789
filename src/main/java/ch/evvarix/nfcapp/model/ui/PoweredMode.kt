package ch.evvarix.nfcapp.model.ui

/**
 * Whether demo mode simulates a device of the profile (as a powered device) or not.
 */
enum class PoweredMode {
    NO, POWERED
}
