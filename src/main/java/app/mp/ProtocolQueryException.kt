package app.mp

/**
 * The device gave an answer to the NFC protocol query that the app does not know.
 */
class ProtocolQueryException(message: String) : DeviceException(message)
