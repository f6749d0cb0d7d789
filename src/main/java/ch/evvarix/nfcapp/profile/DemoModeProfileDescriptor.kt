package ch.evvarix.nfcapp.profile

import android.content.Context
import ch.evvarix.nfcapp.model.ui.PoweredMode

/**
 * A built-in profile that demo mode can simulate a device of.
 */
data class DemoModeProfileDescriptor(val descriptor: ProfileDescriptor) {
    val name: String get() = descriptor.deviceProfileName
    val deviceHeaderVersion: Int get() = descriptor.deviceHeaderVersion
    val deviceDataVersion: Int get() = descriptor.deviceDataVersion
    val isSimulateInDemoMode: Boolean get() = descriptor.simulateInDemoMode == PoweredMode.POWERED
    val profileNameResource: Int? get() = descriptor.demoModeProfileNameResource

    /** The name the settings list shows: the profile's demo name text, else the profile name. */
    fun getName(context: Context): String = profileNameResource?.let { context.getString(it) } ?: name
}
