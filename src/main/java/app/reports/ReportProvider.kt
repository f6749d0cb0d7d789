/*
 * Screen controller contract for preparing or cancelling a report, with a report type that may be
 * absent.
 */
package app.reports

import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import statecontrol.DeviceScreenController

interface ReportProvider: DeviceScreenController {

    fun prepareReport()

    fun cancelReport()

    val reportType: AppSupportedReportType?
}
