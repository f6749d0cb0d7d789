package app.maintenance

import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.ergon.android.util.LogManager

/**
 * Keeps track of the actuator the MP tunnel serves: the tunnel reports each device (its profile
 * and serial number) before reading from it, and a device other than the last one starts a new
 * record.
 */
class ActuatorMaintenance {
    private var profile: DeviceProfile? = null
    private var serialNumber: SerialNumber? = null

    @Synchronized
    fun update(profile: DeviceProfile, serialNumber: SerialNumber?) {
        if (profile !== this.profile || serialNumber?.value != this.serialNumber?.value) {
            LOG.debug("Actuator now served: %s (%s)", serialNumber?.toDisplayString(), profile.name)
        }
        this.profile = profile
        this.serialNumber = serialNumber
    }

    companion object {
        private val LOG = LogManager.TagLogger(ActuatorMaintenance::class.java)
    }
}
