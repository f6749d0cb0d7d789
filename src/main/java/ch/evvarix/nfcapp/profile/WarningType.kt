/*
 * Lists the categories a profile warning can have; USED_INTERNAL_FILE is the sole entry.
 */
package ch.evvarix.nfcapp.profile

enum class WarningType {
    USED_INTERNAL_FILE
}
