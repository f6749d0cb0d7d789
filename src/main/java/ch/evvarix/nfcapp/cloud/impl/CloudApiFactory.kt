package ch.evvarix.nfcapp.cloud.impl

import app.device.config.AppInstanceId

/**
 * Creates clients of one cloud API, each sending the given correlation id.
 */
interface CloudApiFactory<T> {

    fun createService(correlationId: AppInstanceId?): T
}
