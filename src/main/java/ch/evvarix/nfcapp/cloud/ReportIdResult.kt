/*
 * Carries an optional report id and a cloud maintenance flag, both absent by default.
 */
package ch.evvarix.nfcapp.cloud

class ReportIdResult(val reportId: String? = null, val cloudUnderMaintenance: Boolean = false)
