package ch.evvarix.nfcapp.cloud

import app.cloud.store.UserRepository
import app.device.config.AppInstanceId
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceAddArgsV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceAddOperationV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessRequestV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceResetArgsV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceResetOperationV3
import ch.evvarix.cloud.server.clientapi.v3.to.ResourceRefV3
import ch.evvarix.cloud.server.clientapi.v3.to.ResultListV3
import ch.evvarix.cloud.server.clientapi.v3.to.TransferRequestV3
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupMemberV3
import ch.evvarix.cloud.server.clientapi.v3.to.UserV3
import ch.evvarix.nfcapp.analytics.AssistantEventLogBody
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.cloud.impl.CloudApiBase
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.ui.activities.StatusItem
import status.WriteStatus
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.ObjectMapper
import java.util.Date
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.HttpURLConnection

/**
 * The signed-in user's session with the client API: logs in with e-mail and password, keeps the
 * user and its tokens in the user repository, and makes the client API calls of the app.
 */
open class CloudService(
        val clientFactory: CloudApiProvider<ClientApiV3Client>,
        private val networkStateListener: CloudInitializer,
        private val persistenceFacade: UserRepository,
        private val eventBus: com.squareup.otto.Bus
) : CloudApiBase() {

    /**
     * A member of a user group.
     */
    data class CloudGroupMember(val userId: String?, val displayName: String?, val email: String?, val rolesInGroup: List<String>)

    /**
     * The signed-in user as the login screen checks it.
     */
    class LoggedInUser(val cloudUser: CloudUser) {
        val activated: Boolean?
            get() = cloudUser.isAccountActivated
    }

    init {
        registerClient()
    }

    /**
     * The stored user with a session, or null when nobody is logged in.
     */
    val user: LoggedInUser?
        get() = getStoredUser()?.takeIf { UserRepository.isValid(it) }?.let { LoggedInUser(it) }

    fun getStoredUser(): CloudUser? = persistenceFacade.getFirstUser()

    /**
     * Restores the client session from the stored user's tokens; without them the client has no
     * session.
     */
    protected fun registerClient() {
        val storedUser = getStoredUser()?.takeIf { UserRepository.isValid(it) }
        clientFactory.restoreSession(storedUser?.accessToken, storedUser?.refreshToken, this)
    }

    /**
     * Logs in with the password grant and stores the user with its tokens as the current user.
     * Wrong credentials end in a [CloudException] with status 401 or 403.
     */
    @Throws(CloudException::class)
    fun login(email: String, password: String, correlationId: AppInstanceId?) {
        clientFactory.loginWithPassword(email, password, this)
        val userV3 = executeCall(clientFactory.getService(correlationId).getUser()).body()
                ?: throw CloudException("No user returned")
        val cloudUser = CloudUser(userV3)
        cloudUser.accessToken = clientFactory.accessToken
        cloudUser.refreshToken = clientFactory.refreshToken
        cloudUser.lastLogin = Date()
        persistenceFacade.setCurrentUser(cloudUser)
    }

    /**
     * Logs out: every stored user's tokens are dropped and the client has no session.
     */
    open fun clearSession() {
        persistenceFacade.removeStaleUsers()
        clientFactory.restoreSession(null, null, this)
    }

    /**
     * Fetches the user from the cloud and stores its current details with the session's tokens.
     */
    @Throws(CloudException::class)
    fun fetchUser(correlationId: AppInstanceId): CloudUser? {
        val storedUser = getStoredUser() ?: return null
        val userV3: UserV3 = executeCall(clientFactory.getService(correlationId).getUser()).body() ?: return storedUser
        val cloudUser = CloudUser(userV3)
        cloudUser.accessToken = clientFactory.accessToken ?: storedUser.accessToken
        cloudUser.refreshToken = clientFactory.refreshToken ?: storedUser.refreshToken
        cloudUser.lastLogin = storedUser.lastLogin
        persistenceFacade.setCurrentUser(cloudUser)
        return cloudUser
    }

    @Throws(CloudException::class)
    fun postAnalyticsLog(timestamp: Long, entry: AssistantEventLogEntry) {
        executeCall(clientFactory.getService(null).postClientLog(LOG_HOST, LOG_ENV, LOG_TYPE, AssistantEventLogBody(timestamp, entry)))
    }

    @Throws(CloudException::class)
    fun createDeviceApiAccess(device: CloudDevice, correlationId: AppInstanceId): DeviceApiAccessV3 {
        val request = DeviceApiAccessRequestV3(null, DeviceApiAccessRequestV3.Api(DEVICE_API_NAME, DEVICE_API_VERSION),
                DeviceApiAccessRequestV3.Device(device.nfcId, device.sic, device.serialNumber, Date()))
        return executeCall(clientFactory.getService(correlationId).postDeviceApiAccessRequest(request)).body()
                ?: throw CloudException("No device API access returned")
    }

    @Throws(CloudException::class)
    fun addDevice(serialNumber: String?, claimingCode: String?, @Suppress("UNUSED_PARAMETER") name: String?, deviceActivationDate: Date, correlationId: AppInstanceId): ResourceRefV3.DeviceRefV3? {
        // DeviceAddArgsV3 has no setters: its fields are filled the way they arrive from JSON.
        val args = ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                .convertValue(mapOf("serialNumber" to serialNumber, "authorizationCode" to claimingCode, "timestamp" to deviceActivationDate.time), DeviceAddArgsV3::class.java)
        val operation = DeviceAddOperationV3(args)
        return executeCall(clientFactory.getService(correlationId).addDevice(operation)).body()
    }

    @Throws(CloudException::class)
    fun listGroupMembers(groupId: String, correlationId: AppInstanceId): List<CloudGroupMember> {
        val members: ResultListV3<UserGroupMemberV3, Void>? = executeCall(clientFactory.getService(correlationId).getUserGroupMembers(groupId, null, null, null, null)).body()
        return members?.data.orEmpty().map { CloudGroupMember(it.id, it.displayName, it.email, it.rolesInGroup) }
    }

    /**
     * True when the cloud accepted the reset of the device.
     */
    fun resetDevice(cloudDevice: CloudDevice, correlationId: AppInstanceId): Boolean {
        val operation = DeviceResetOperationV3(DeviceResetArgsV3(cloudDevice.nfcId, cloudDevice.sic))
        return executeCall(clientFactory.getService(correlationId).postDeviceReset(operation)).isSuccessful
    }

    /**
     * Offers the device to the new owner. With accept (the signed-in user receives it, or a group in
     * which he owns devices) the transfer is accepted at once; true when the device changed hands,
     * false when the receiver still has to accept it.
     */
    @Throws(CloudException::class)
    fun transferDevice(ownerId: String, deviceId: String, withData: Boolean, accept: Boolean, correlationId: AppInstanceId): Boolean {
        val service = clientFactory.getService(correlationId)
        val transfer = executeCall(service.postTransferRequest(deviceId, TransferRequestV3(ownerId, withData))).body()
                ?: throw CloudException("No transfer returned")
        if (!accept) {
            return false
        }
        val accepted = "ACCEPTED".toRequestBody("text/plain".toMediaType())
        return executeCall(service.putDeviceTransferState(transfer.transferId, accepted)).body()?.isTransferred ?: false
    }

    /**
     * New tokens were obtained: the stored user keeps them.
     */
    override fun resetSession() {
        val storedUser = getStoredUser() ?: return
        if (UserRepository.isValid(storedUser) && clientFactory.accessToken != null) {
            storedUser.accessToken = clientFactory.accessToken
            storedUser.refreshToken = clientFactory.refreshToken
            persistenceFacade.setCurrentUser(storedUser)
        }
    }

    /**
     * A rejected session (401) logs the user out; the app is told through the event bus.
     */
    public override fun onHttpError(errorCode: Int) {
        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            clearSession()
            eventBus.post(StatusItem(WriteStatus.LOG_OUT))
        }
    }

    companion object {
        private const val LOG_HOST = "assistant"
        private const val LOG_ENV = "app"
        private const val LOG_TYPE = "analytics"
        private const val DEVICE_API_NAME = "device-api"
        private const val DEVICE_API_VERSION = "v2"
    }
}
