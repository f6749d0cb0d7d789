/*
 * Guava predicate that accepts a peripheral only when it has metadata with a battery level above
 * zero; a null peripheral throws instead of being rejected.
 */
package app.gateway

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral
import com.google.common.base.Predicate

internal object BatteryLevelFilter : Predicate<BLEPeripheral?> {
    override final fun apply(peripheral: BLEPeripheral?): Boolean {
        return peripheral!!.metadata != null && peripheral.metadata.batteryLevel > 0;
    }
}
