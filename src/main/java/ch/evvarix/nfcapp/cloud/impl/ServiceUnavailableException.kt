/*
 * Thrown by CloudApiBase for HTTP 503 responses, as a distinct HttpCloudException subtype.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.HttpCloudException

class ServiceUnavailableException(httpErrorCode: Int, message: String?)
    : HttpCloudException(httpErrorCode,message)
