/*
 * DeviceException subtype built from a message, optionally with a cause.
 */
package app.mp

class DeviceIoException : DeviceException {
    constructor(msg: String) : super(msg)
    constructor(msg: String, cause: Throwable) : super(msg, cause)
}
