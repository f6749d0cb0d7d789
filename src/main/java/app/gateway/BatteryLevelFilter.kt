package app.gateway

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral

internal object BatteryLevelFilter : (BLEPeripheral?) -> Boolean {
    override final fun invoke(peripheral: BLEPeripheral?): Boolean {
        // A null peripheral throws. Missing metadata or a battery level of 0 excludes the
        // peripheral.
        return peripheral!!.metadata != null && peripheral.metadata.batteryLevel > 0;
    }
}
