package ch.evvarix.nfcapp.cloud

object RetryStatusCodes {
    /**
     * Only these four HTTP statuses are listed; 502 is not among them.
     */
    val retryCodes = setOf(
        409, // Conflict
        423, // Locked
        429, // Too Many Requests
        503, // Service Unavailable
    )
}
