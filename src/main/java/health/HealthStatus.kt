package health

import androidx.annotation.DrawableRes
import ch.evvarix.nfcapp.R

/**
 * The health a profile's getHealthStatus function gives a parameter (by name), from best to worst;
 * a section or screen shows the worst of its parts.
 */
enum class HealthStatus(@DrawableRes val iconResId: Int) {
    OK(R.drawable.ic_health_status_ok),
    WARNING(R.drawable.ic_health_status_warning),
    ERROR(R.drawable.ic_health_status_error);

    companion object {
        /** The worst of the given states, null when there is none. */
        @JvmStatic
        fun combine(states: Collection<HealthStatus?>): HealthStatus? = states.filterNotNull().maxOrNull()
    }
}
