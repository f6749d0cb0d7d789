/*
 * Kinds of slave a BrokeredSlave can have: MID_SENSOR or GENERIC.
 */
package ch.evvarix.nfcapp.profile

enum class SlaveType {
    MID_SENSOR,
    GENERIC
}
