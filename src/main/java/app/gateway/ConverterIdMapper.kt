/*
 * Guava function that wraps each peripheral in its ConverterId, used as the map key when scan
 * results are indexed.
 */
package app.gateway

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral
import com.google.common.base.Function

internal object ConverterIdMapper : Function<BLEPeripheral, ConverterId> {
    override final fun apply(peripheral: BLEPeripheral): ConverterId {
        return ConverterId(peripheral);
    }
}
