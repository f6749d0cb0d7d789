/*
 * Screen actions that the commissioning states call to show each step, start the write and toggle
 * the status.
 */
package commissioning

import statecontrol.DeviceScreenController

interface CommissioningController : DeviceScreenController {
    fun showReview()
    fun showConfiguration()
    fun showSuccess()
    fun writeConfiguration()
    fun showProgress()
    fun setStatusVisible(visible: Boolean)
}
