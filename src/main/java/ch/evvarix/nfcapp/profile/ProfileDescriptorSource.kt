/*
 * Supplies profile descriptors and derives name lists and filtered views from
 * getProfileDescriptors, which each helper calls again on every use. Filtering uses the predicate
 * returned by isEnabled, which by default accepts every descriptor.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.PoweredMode

interface ProfileDescriptorSource {
    fun getProfileDescriptors(): List<ProfileDescriptor>

    fun isEnabled(): (ProfileDescriptor) -> Boolean = { true }

    fun getProfileNames(): List<String> = getProfileDescriptors().map { it.deviceProfileName }

    fun getEnabledProfileNames(): List<String> = getProfileDescriptors().filter(isEnabled()).map { it.deviceProfileName }

    fun getEnabledProfileDescriptors(): List<ProfileDescriptor> = getProfileDescriptors().filter(isEnabled())

    /**
     * Each enabled descriptor whose simulateInDemoMode is POWERED yields one demo entry, and NO
     * yields none, so list order follows the enabled descriptors.
     */
    fun getDemoModeProfileDescriptors(): List<DemoModeProfileDescriptor> {
        val demoModeProfileDescriptors = mutableListOf<DemoModeProfileDescriptor>()
        for (descriptor in getEnabledProfileDescriptors()) {
            val descriptors = when (descriptor.simulateInDemoMode) {
                PoweredMode.POWERED -> listOf(DemoModeProfileDescriptor(descriptor))
                PoweredMode.NO -> emptyList()
            }
            demoModeProfileDescriptors += descriptors
        }
        return demoModeProfileDescriptors
    }
}
