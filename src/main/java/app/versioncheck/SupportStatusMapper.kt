/*
 * Maps the API model's status one to one onto the app's enum and passes null through unchanged.
 */
package app.versioncheck

import versioncheck.model.ApiSupportStatus

fun toSupportStatus(status: ApiSupportStatus?) = when (status) {
    null -> null
    ApiSupportStatus.SUPPORTED -> SupportStatus.SUPPORTED
    ApiSupportStatus.DEPRECATED -> SupportStatus.DEPRECATED
    ApiSupportStatus.OUTDATED -> SupportStatus.OUTDATED
}
