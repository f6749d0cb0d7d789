/*
 * Works out which release-code modules of a configuration's UI profile are unlocked, and answers
 * every yes/no question from that same result.
 */
package app.release

import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import javax.inject.Inject

/**
 * Reads the release codes from the settings on every question, so codes added, removed or expired
 * in the meantime count at once.
 */
class DefaultReleaseCodeRegistry @Inject constructor(
    private val applicationPreferences: ApplicationPreferences,
    private val deviceProfileFactory: DeviceProfileFactory
) : ReleaseCodeRegistry {

    override fun findEntry(configuration: DeviceConfiguration): Set<String>? {
        // Only modules listed in the profile count, and codes for other profiles are ignored.
        val modules = deviceProfileFactory.getUiProfile(configuration.profile).releaseCodeModules
        // Invalid or expired codes drop out. For profile modules {A, B} and a valid code with {B,
        // C}, the result is {B}, and duplicates across codes merge in the set.
        val unlocked = applicationPreferences.releaseCodeList
            .filter { it.isValid }
            .flatMap { it.modules() }
            .filter { it in modules }
            .toSet()
        return unlocked.ifEmpty { null }
    }

    /**
     * All three checks give the same answer: true exactly when findEntry finds at least one
     * module.
     */
    override fun hasValidReleaseCode(configuration: DeviceConfiguration): Boolean = findEntry(configuration) != null

    override fun isReleased(configuration: DeviceConfiguration): Boolean = findEntry(configuration) != null

    override fun isUnlocked(configuration: DeviceConfiguration): Boolean = findEntry(configuration) != null
}
