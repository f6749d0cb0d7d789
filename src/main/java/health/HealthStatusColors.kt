package health

import androidx.annotation.ColorRes
import ch.evvarix.nfcapp.R

/**
 * The colour a health status icon is tinted with.
 */
object HealthStatusColors {

    @JvmStatic
    @ColorRes
    fun forStatus(status: HealthStatus): Int = when (status) {
        HealthStatus.OK -> R.color.health_status_ok
        HealthStatus.WARNING -> R.color.health_status_warning
        HealthStatus.ERROR -> R.color.health_status_error
    }
}
