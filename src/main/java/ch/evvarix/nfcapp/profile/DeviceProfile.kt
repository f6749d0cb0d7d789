package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.profile.validation.ValidDeviceProfile
import javax.validation.Valid

/**
 * The memory layout of one device type (header and data version): its properties and the
 * sub-profiles and brokered slaves it carries.
 */
@ValidDeviceProfile
class DeviceProfile @JvmOverloads constructor(
    val name: String,
    val source: ProfileSource,
    val headerVersion: Int,
    val dataVersion: Int,
    @field:Valid val properties: List<DeviceProperty>,
    val subprofiles: List<DataProfileId> = emptyList(),
    val brokeredSlaves: List<BrokeredSlave> = emptyList(),
    /** The data profile the cloud knows this device type's data by; null where it has none. */
    val dataProfileId: DataProfileId? = null,
) {
    /** Where a profile file comes from. */
    enum class ProfileSource {
        BUILT_IN, EXTERNAL_STORAGE
    }

    companion object {
        const val DEFAULT_SUBPROFILE = "default"
    }

    private val propertiesByName: Map<String, DeviceProperty> = properties.associateBy { it.name }

    fun getPropertyByName(name: String?): DeviceProperty? = name?.let { propertiesByName[it] }

    fun hasPropertyWithName(name: String): Boolean = propertiesByName.containsKey(name)

    /** Whether the device reports its status through the cloud's default subprofile ("default.1"). */
    fun supportsDefaultSubprofile(): Boolean = subprofiles.any { it.name == DEFAULT_SUBPROFILE }

    override fun toString(): String = "DeviceProfile($name, $source, header $headerVersion, data $dataVersion)"
}

/**
 * The one brokered slave of the given type.
 * @throws ProfileException when the profile has none or several of that type
 */
@Throws(ProfileException::class)
fun DeviceProfile.getExactlyOneBrokeredSlaveForType(type: SlaveType): BrokeredSlave {
    val slaves = brokeredSlaves.filter { it.slaveType == type }
    if (slaves.size != 1) {
        throw ProfileException("device profile '$name' must contain exactly one brokered slave of type $type, but has ${slaves.size}")
    }
    return slaves.single()
}
