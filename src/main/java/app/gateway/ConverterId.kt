package app.gateway

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral

/**
 * Identifies a BLE converter (gateway) by the Bluetooth address of its peripheral.
 */
data class ConverterId(val address: String) {
    constructor(peripheral: BLEPeripheral) : this(peripheral.peripheral.address)
}
