/*
 * Enumerates overall cloud states, with UNKNOWN as the default status info state.
 */
package ch.evvarix.nfcapp.cloud

enum class CloudStatus {
    UNKNOWN,
    UP,
    UPCOMING_MAINTENANCE,
    CURRENT_MAINTENANCE,
    INCIDENT
}
