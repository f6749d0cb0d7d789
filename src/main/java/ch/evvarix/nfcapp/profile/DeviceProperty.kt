package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.profile.validation.ValidDeviceProperty
import java.math.BigDecimal

/**
 * One value of a device as the device profile defines it: where it is stored (EEPROM address and
 * length, MP model id and commands), how its bytes are read and how it is scaled.
 */
@ValidDeviceProperty
data class DeviceProperty(
    val name: String,
    val type: PropertyType,
    val accessMode: PropertyAccessMode,
    val address: Int = -1,
    val length: Int = 0,
    val isSigned: Boolean = false,
    val isReadOnly: Boolean = false,
    val factor: BigDecimal = BigDecimal.ONE,
    val offset: BigDecimal = BigDecimal.ZERO,
    /** The sample value, of the property's type. */
    val defaultValue: Any? = null,
    val nfcSilenceValue: String? = null,
    val description: String? = null,
    val eepromDataBlockIndex: Int = 0,
    val modelId: Int = -1,
    val readOperation: Int? = null,
    val writeOperation: Int? = null,
    val stringEncoderDecoder: StringPropertyEncoderDecoder = StringPropertyEncoderDecoder.ISO_8859_1,
    val cloudUploadType: BaseType? = null,
    val devicePropertyId: Int? = null,
    val isPublishedInCloud: Boolean = false,
    val isPrivacyRelevant: Boolean = false,
    val softwareModuleVersionKey: String? = null,
    /** Writing this property makes the device close its NFC connection; nothing after it can be written. */
    val isCloseNfcConnectionOnWrite: Boolean = false,
) {
    /** The name with its description, for messages and logs. */
    val fullName: String get() = if (description.isNullOrEmpty()) name else "$name ($description)"

    /** Whether the value is kept on the device (not only in the app). */
    val isOnDevice: Boolean get() = !accessMode.isNotOnDevice()

    fun isWritable(): Boolean = !isReadOnly

    override fun toString(): String = name
}
