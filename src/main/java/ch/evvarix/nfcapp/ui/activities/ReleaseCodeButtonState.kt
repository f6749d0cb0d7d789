package ch.evvarix.nfcapp.ui.activities

/**
 * Each flag tells whether the settings screen offers that option: the cloud communication debug
 * features, the cloud login in debug mode, suppressing the cloud connection.
 */
interface ReleaseCodeButtonState {
    val isCloudCommunicationDebugEnabled: Boolean
    val isCloudLoginDebugEnabled: Boolean
    val isSuppressCloudConnection: Boolean
}
