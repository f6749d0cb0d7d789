package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import app.device.config.DeviceConfiguration

interface CloudRequestBuilder {
    /**
     * Create the cloud requests to upload a device configuration.
     * One for the device data, one for each slave device and one for the broker network.
     */
    fun createConfigurationRequests(configuration: DeviceConfiguration): List<CloudRequest>

    /**
     * Unlike the other builders this one never returns null, and the request is built for the
     * given user.
     */
    fun createReportRequest(user: CloudUser, reportRequest: GenerateReportRequest): CloudRequest
    /**
     * Create all requests to update the cloud data for a device.
     */
    fun createChangeRequests(oldConfiguration: DeviceConfiguration,
                             newConfiguration: DeviceConfiguration, changedDataOnly: Boolean): List<CloudRequest>

    /**
     * Null means no request could be built, so callers must skip the upload in that case.
     */
    fun createEventLogRequest(timestamp: Long, content: AssistantEventLogEntry): CloudRequest?
}
