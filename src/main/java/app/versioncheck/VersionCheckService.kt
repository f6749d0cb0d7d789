/*
 * Calls the version-check endpoint with app name, platform and version, and turns the response
 * body into a SupportStatus. It returns null when the call yields no response or no body.
 */
package app.versioncheck

import app.device.config.AppInstanceId
import ch.evvarix.nfcapp.cloud.impl.CloudApiBase
import versioncheck.api.VersionCheckApi

class VersionCheckService(private val versionCheckerApiConnector: VersionCheckApiConnector<VersionCheckApi>) : CloudApiBase() {

    private val api: VersionCheckApi
        get() = versionCheckerApiConnector.getService(AppInstanceId())

    /**
     * HTTP error codes and session resets need no handling here, so both overrides do nothing.
     */
    override fun onHttpError(statusCode: Int) {}

    override fun resetSession() {}

    fun checkSupportStatus(parameters: VersionCheckCallParameters): SupportStatus? {
        return toSupportStatus(
            executeCall(api
                .checkVersion(
                    parameters.appName,
                    parameters.platformName,
                    parameters.version
                ))
                ?.body()
        )
    }
}
