package app.mid

import app.scripting.CloudUserMetadata
import ch.evvarix.nfcapp.cloud.CloudInitializer

/** The cloud role a user needs for the MID workflows (activation and report). */
const val MID_ROLE = "MID"

/**
 * The MID permission of the signed-in user, from the roles the app holds for them: with the cloud
 * reachable they are current (YES or NO); without it they may be stale, so a MID role only
 * probably still holds and a missing one can't be told (UNKNOWN).
 */
fun midAuthorization(user: CloudUserMetadata, cloud: CloudInitializer): MidAuthorization {
    val hasMidRole = user.roles.split(",").map { it.trim() }.contains(MID_ROLE)
    return when {
        hasMidRole && cloud.isReady() -> MidAuthorization.YES
        hasMidRole -> MidAuthorization.YES_OR_PROBABLY_YES
        cloud.isReady() -> MidAuthorization.NO
        else -> MidAuthorization.UNKNOWN
    }
}
