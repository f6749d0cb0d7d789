package ch.evvarix.nfcapp.cloud

data class CloudStatusInfo(
    val state: CloudStatus,
    val url: String = ""
) {
    companion object {
        /**
         * Default instance
         * @return a [CloudStatusInfo] object with the default values
         */
        fun getDefault() = DEFAULT

        /**
         * One shared UNKNOWN instance using the default url; getDefault always returns it.
         */
        private val DEFAULT = CloudStatusInfo(CloudStatus.UNKNOWN)
    }
}
