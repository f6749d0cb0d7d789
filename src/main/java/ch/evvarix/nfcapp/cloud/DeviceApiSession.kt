/*
 * Wraps the device API calls for one device. Each public call asks the client provider for a
 * service tagged with the caller's correlation id, sends the request for this session's deviceId
 * and runs it through executeCall, inherited from CloudApiBase. The provider is built once from
 * the granted endpoint, credentials and environment. Failures reach callers as CloudException,
 * except in checkConnection, which turns them into false.
 */
package ch.evvarix.nfcapp.cloud

import app.device.config.AppInstanceId
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessV3
import ch.evvarix.cloud.server.deviceapi.v2.to.ClaimingClearanceRequestV2
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceInfoV2
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2
import ch.evvarix.nfcapp.cloud.impl.CloudApiBase
import ch.evvarix.nfcapp.cloud.impl.DeviceApiClientProvider

/**
 * A device's session with the device API, at the endpoint and with the credentials the client API
 * granted for it.
 */
class DeviceApiSession(
        apiEndpoint: String,
        val deviceId: String,
        authentication: DeviceApiAccessV3.Authentication,
        cloudEnvironment: CloudEnvironment
) : CloudApiBase() {

    private val clientProvider = DeviceApiClientProvider(apiEndpoint, authentication, cloudEnvironment)

    /**
     * True while the device API answers with these credentials.
     */
    fun checkConnection(correlationId: AppInstanceId): Boolean = try {
        // The API info in the answer is dropped; only whether the call goes through counts.
        executeCall(clientProvider.getService(correlationId).getApiInfo())
        true
    } catch (e: CloudException) {
        // Only CloudException is caught, so any other exception still reaches the caller.
        false
    }

    @Throws(CloudException::class)
    fun requestClaimingCode(correlationId: AppInstanceId): String {
        // Asks for a code that stays valid for CLAIMING_CODE_VALIDITY_MINUTES, that is 10 minutes.
        val request = ClaimingClearanceRequestV2().apply { validForMinutes = CLAIMING_CODE_VALIDITY_MINUTES }
        // A missing body, or a body without a code, becomes a CloudException, so a caller never
        // gets null.
        return executeCall(clientProvider.getService(correlationId).postClaimingClearanceRequest(deviceId, request)).body()?.code
                ?: throw CloudException("No claiming code returned")
    }

    /**
     * Returns null when the successful answer has no body.
     */
    @Throws(CloudException::class)
    fun getDeviceInfo(correlationId: AppInstanceId): DeviceInfoV2? =
            executeCall(clientProvider.getService(correlationId).getDevice(deviceId)).body()

    @Throws(CloudException::class)
    fun updateDeviceData(deviceData: DeviceDataV2, correlationId: AppInstanceId) {
        executeCall(clientProvider.getService(correlationId).postDeviceData(deviceId, deviceData))
    }

    @Throws(CloudException::class)
    fun updateNetwork(network: DeviceNetworkV2, correlationId: AppInstanceId) {
        executeCall(clientProvider.getService(correlationId).postDeviceNetwork(deviceId, network))
    }

    /**
     * The device API's credentials are granted per session; there is nothing to reset.
     */
    override fun resetSession() {
    }

    override fun onHttpError(errorCode: Int) {
    }

    companion object {
        private const val CLAIMING_CODE_VALIDITY_MINUTES = 10
    }
}
