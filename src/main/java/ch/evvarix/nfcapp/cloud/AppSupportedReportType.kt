/*
 * Lists the report kinds the app supports, each optionally tied to a slave type.
 */
package ch.evvarix.nfcapp.cloud

import androidx.annotation.Keep
import ch.evvarix.nfcapp.profile.SlaveType

@Keep
enum class AppSupportedReportType(val slaveType: SlaveType? = null){
    MID_REPORT(SlaveType.MID_SENSOR),
    CALIBRATION_REPORT(SlaveType.MID_SENSOR),
    /**
     * Takes the default, so slaveType is null.
     */
    COMMISSIONING_REPORT()
}
