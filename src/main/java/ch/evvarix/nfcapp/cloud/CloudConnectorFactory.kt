/*
 * Routes cloud, report, status and version-check calls to service objects that callers assign to
 * its public fields, and caches one device API session per device. getDeviceSession reuses a
 * cached session while its connection check passes and otherwise builds a new one from the cloud
 * API, so setEnvironment must have run first; setting an environment drops every cached session.
 * Methods that assert cloudApi or reportApi non-null throw when those fields are unset, while the
 * version check, stored user and device reset fall back to defaults. registerDevice and
 * transferDevice treat specific cloud error messages as success.
 */
package ch.evvarix.nfcapp.cloud

import annotations.AnalyticsEvent
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest
import ch.ergon.android.util.LogManager.TagLogger
import app.device.config.AppInstanceId
import app.cloud.store.UserRepository
import app.versioncheck.SupportStatus
import app.versioncheck.VersionCheckCallParameters
import app.versioncheck.VersionCheckService
import java.io.File
import java.util.Date
import java.net.HttpURLConnection

class CloudConnectorFactory {

    companion object {
        private val LOG = TagLogger(CloudConnectorFactory::class.java)
    }

    var cloudApi: CloudService? = null
    var reportApi: CloudReportService? = null
    var statusSource: CloudStatusService? = null

    var versionChecker: VersionCheckService? = null
    private val serviceCache: MutableMap<Class<*>, Any> = HashMap()
    /**
     * Filled and pruned only in getDeviceSession, and emptied by setEnvironment.
     */
    private val deviceSessions: MutableMap<CloudDevice, DeviceApiSession> = HashMap()
    /**
     * Lateinit, so getDeviceSession throws when it builds a session before setEnvironment has been
     * called.
     */
    private lateinit var cloudEnvironment: CloudEnvironment

    fun setEnvironment(environment: CloudEnvironment) {
        cloudEnvironment = environment
        // Clear all device sessions when environment changes
        deviceSessions.clear()
    }

    /**
     * Last known status; updateCloudStatus reads it to decide how to react to a bad gateway error.
     */
    @set:AnalyticsEvent
    var cloudStatusInfo: CloudStatusInfo = CloudStatusInfo.getDefault()

    /**
     * Checks the support status.
     */
    fun checkVersion(parameters: VersionCheckCallParameters) = try {
        // A missing checker counts as supported, just like a failed call below.
        versionChecker?.checkSupportStatus(parameters) ?: SupportStatus.SUPPORTED
    } catch (e: CloudException) {
        // Assume supported if the check fails.
        LOG.error("Something went wrong during the version check call", e)
        SupportStatus.SUPPORTED
    }

    @Throws(CloudException::class)
    fun registerDevice(cloudDevice: CloudDevice, correlationId: AppInstanceId): String =
        getDeviceSession(cloudDevice, correlationId).let { deviceSession ->
            try {
                // The claiming code from the device session is passed to addDevice with the serial
                // number and the current time as activation date; a null response or id raises a
                // CloudException.
                val claimingCode = deviceSession.requestClaimingCode(correlationId)
                return cloudApi!!.addDevice(
                    serialNumber = cloudDevice.serialNumber,
                    claimingCode = claimingCode,
                    name = null,
                    deviceActivationDate = Date(),
                    correlationId = correlationId
                )?.id ?: throw CloudException("No deviceId returned")
            } catch (e: CloudException) {
                // An already-owned device returns the id known to the device session; any other
                // message, including the missing-id one above, is rethrown.
                if (e.message!!.startsWith("User already owns this device")) deviceSession.deviceId
                else throw e
            }
        }

    /**
     * The report methods assert that reportApi is set and pass their requests through unchanged.
     */
    fun generateCommissioningReport(commissioningGenerateReportRequest: CommissioningGenerateReportRequest): File =
        reportApi!!.generateCommissioningReport(commissioningGenerateReportRequest)

    fun generateReport(generateReportRequest: GenerateReportRequest): String =
        reportApi!!.generateZalveNix(generateReportRequest)

    @Synchronized
    fun getDeviceSession(device: CloudDevice, correlationId: AppInstanceId): DeviceApiSession {
        // Runs under the instance lock, so lookup, check and replacement form one step. A cached
        // session is returned only if checkConnection succeeds; otherwise it is evicted and a
        // fresh one is built.
        deviceSessions[device]?.let { deviceSession ->
            // Return quickly if connection is okay
            if (deviceSession.checkConnection(correlationId)) return deviceSession
            // Remove session if it's dead. Fall through.
            deviceSessions.remove(device)
        }
        return cloudApi!!.createDeviceApiAccess(device, correlationId).let {
            // Endpoint, device id and authentication from the access response are asserted
            // non-null; the session captures the current environment, which is why setEnvironment
            // clears the cache.
            val deviceSession = DeviceApiSession(it.apiEndpoint!!, it.deviceId!!, it.authentication!!, cloudEnvironment)
            deviceSessions[device] = deviceSession
            deviceSession
        }
    }

    /**
     * Lists the members of the given group.
     */
    @Throws(CloudException::class)
    fun listGroupMembers(groupID: String, correlationId: AppInstanceId): List<CloudService.CloudGroupMember> = cloudApi!!.listGroupMembers(groupID, correlationId)

    /**
     * A stored user counts as logged in only when UserRepository.isValid accepts it; isConnected
     * and fetchUser rely on this.
     */
    fun getLoggedInUser(): CloudUser? = getStoredUser().takeIf(UserRepository::isValid)

    fun getStoredUser(): CloudUser? = cloudApi?.getStoredUser()

    fun isConnected(): Boolean = getLoggedInUser() != null

    fun loadReport(loadReportRequest: LoadReportRequest): File = reportApi!!.loadReport(loadReportRequest)

    fun disconnect() {
        cloudApi!!.clearSession()
    }

    fun listReports(request: GetReportsListRequest): List<ReportDescriptor> = reportApi!!.listReports(request)

    /**
     * Resets a device through the cloud; false without a cloud.
     */
    fun resetDevice(cloudDevice: CloudDevice, correlationId: AppInstanceId): Boolean = cloudApi?.resetDevice(cloudDevice, correlationId) ?: false

    /**
     * Updates the cloud status information.
     */
    fun updateCloudStatus() {
        cloudStatusInfo = try {
            // With no status source set, the default status is stored.
            val statusInfo = statusSource?.fetchStatus() ?: CloudStatusInfo.getDefault()
            LOG.debug("Cloud status updated to: $statusInfo")
            statusInfo
        } catch (e: CloudException) {
            // On 502 Bad Gateway, a status of UP or UNKNOWN becomes CURRENT_MAINTENANCE and any
            // other status is kept; every other CloudException resets to the default.
            if (HttpURLConnection.HTTP_BAD_GATEWAY == e.statusCode) {
                if (listOf(CloudStatus.UP, CloudStatus.UNKNOWN).contains(cloudStatusInfo.state)) {
                    LOG.error("Setting CloudStatusInfo to Maintenance on bad gateway error", e)
                    CloudStatusInfo(CloudStatus.CURRENT_MAINTENANCE)
                } else {
                    LOG.error("Keeping last known CloudStatusInfo on bad gateway error", e)
                    cloudStatusInfo
                }
            } else {
                LOG.error("Exception while updating CloudStatusInfo", e)
                CloudStatusInfo.getDefault()
            }
        }
    }

    @Throws(CloudException::class)
    fun transferDevice(deviceId: String, ownerId: String, withData: Boolean, accept: Boolean, correlationId: AppInstanceId): Boolean {
        return try {
            cloudApi!!.transferDevice(ownerId = ownerId, deviceId = deviceId, withData = withData, accept = accept, correlationId = correlationId)
        } catch (e: CloudException) {
            // A receiver who already owns the device counts as a successful transfer; other
            // failures propagate.
            if (e.message!!.contains("already owned by receiver")) true
            else throw e
        }
    }

    /**
     * Fetch user information from the API.
     *
     * @param correlationId App instance ID.
     * @return The user information.
     */
    fun fetchUser(correlationId: AppInstanceId): CloudUser? = if (isConnected()) cloudApi!!.fetchUser(correlationId) else null
}
