package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.cloud.status.gen.model.CloudStatusDto.StatusEnum

/**
 * Converts a status of the cloud status API to its corresponding [CloudStatus] enum value.
 *
 * @param status The status to convert
 * @return The corresponding CloudStatus enum value
 */
fun toStatus(status: StatusEnum): CloudStatus {
    // There is no else branch, so adding a value to StatusEnum breaks compilation until it is
    // mapped. UNKNOWN is never returned here.
    return when(status) {
        StatusEnum.UP -> CloudStatus.UP
        StatusEnum.UPCOMING_MAINTENANCE -> CloudStatus.UPCOMING_MAINTENANCE
        StatusEnum.CURRENT_MAINTENANCE -> CloudStatus.CURRENT_MAINTENANCE
        StatusEnum.INCIDENT -> CloudStatus.INCIDENT
    }
}
