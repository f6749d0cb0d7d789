package ch.evvarix.nfcapp.profile

/**
 * The demo profile chosen in the settings to be simulated next, until the scan screen takes it:
 * taking it clears the choice (PreferenceSource.setDemoModeProfile(null)).
 */
class DemoModeSettings(private val preferences: PreferenceSource) {
    var pending: DemoModeProfileDescriptor?
        get() = preferences.demoModeProfile
        set(profile) = preferences.setDemoModeProfile(profile)

    fun consumePendingDemoProfile(): DemoModeProfileDescriptor? = pending
}
