package ch.evvarix.nfcapp.profile

/**
 * The type a device property value has when it is uploaded to the cloud.
 */
enum class BaseType {
    TEXT, REAL, BOOL, INT
}
