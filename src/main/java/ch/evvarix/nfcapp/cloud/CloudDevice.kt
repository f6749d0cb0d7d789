package ch.evvarix.nfcapp.cloud

/**
 * A device as the cloud knows it, stored as JSON with each queued request.
 */
data class CloudDevice(
    val sic: String?,
    val nfcId: String?,
    val serialNumber: String?
)
