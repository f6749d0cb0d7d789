package ch.evvarix.nfcapp.profile

/**
 * The settings that decide which profiles the app offers: demo mode with its simulated profile,
 * and whether external profiles are used.
 */
interface PreferenceSource {
    val isDemoMode: Boolean
    val demoModeProfile: DemoModeProfileDescriptor?
    val isExternalProfilesEnabled: Boolean

    fun setDemoModeProfile(profile: DemoModeProfileDescriptor?)
}
