package ch.evvarix.nfcapp.ui.activities

import ch.evvarix.nfcapp.application.ApplicationPreferences

/**
 * The settings screen's cloud options as the stored settings allow them: the cloud communication
 * debug features and the cloud login in debug mode are offered only while debug mode is on (the
 * debug login counts only then, see ApplicationPreferences.isCloudLoginEnabled); suppressing the
 * cloud connection is offered in debug mode and, once it is on, until it is switched off again.
 * None of them unlocks anything a release code guards.
 */
class ReleaseCodeButtonStateImpl(private val applicationPreferences: ApplicationPreferences) : ReleaseCodeButtonState {
    override val isCloudCommunicationDebugEnabled: Boolean
        get() = applicationPreferences.isDebugEnabled

    override val isCloudLoginDebugEnabled: Boolean
        get() = applicationPreferences.isDebugEnabled

    override val isSuppressCloudConnection: Boolean
        get() = applicationPreferences.isDebugEnabled || applicationPreferences.isCloudConnectionSuppressed
}
