package versioncheck

/**
 * The texts of a version check dialog.
 */
data class DialogConfiguration(val title: String, val message: String, val buttonText: String)
