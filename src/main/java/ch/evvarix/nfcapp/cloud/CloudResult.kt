package ch.evvarix.nfcapp.cloud

/**
 *
 * @param T The result type
 * @constructor Sets default values for the result, a null-result and marks cloud to be not in maintenance.
 *
 */
class CloudResult<T>(val result: T? = null, val cloudUnderMaintenance: Boolean = false)
