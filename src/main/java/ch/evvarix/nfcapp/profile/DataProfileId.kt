package ch.evvarix.nfcapp.profile

/**
 * Identifies a data profile (as known to the cloud) by its name and version.
 */
data class DataProfileId(val name: String, val version: String) {
    /** The reference the cloud uses for the data profile: name and version joined by a slash. */
    val cloudRepresentation: String
        get() = "$name/$version"
}
