package app.gateway

/**
 * The converter connection code names the gateway's identity ConverterId; it is [PeripheralInfo]
 * (address identity, name and battery level).
 */
typealias ConverterId = PeripheralInfo
