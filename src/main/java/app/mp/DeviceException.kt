/*
 * IOException subtype for device failures, built from message, cause or both.
 */
package app.mp

import java.io.IOException

open class DeviceException : IOException {
    constructor(msg: String) : super(msg)
    constructor(cause: Throwable) : super(cause)
    constructor(msg: String, cause: Throwable) : super(msg, cause)
}
