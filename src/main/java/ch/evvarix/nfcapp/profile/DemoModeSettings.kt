package ch.evvarix.nfcapp.profile

/**
 * The demo profile chosen to be simulated next, until the scan screen takes it.
 */
class DemoModeSettings {
    @Volatile
    var pending: DemoModeProfileDescriptor? = null

    fun consumePendingDemoProfile(): DemoModeProfileDescriptor? = pending
}
