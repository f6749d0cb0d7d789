package app.gateway

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral

internal object ConverterIdMapper : (BLEPeripheral) -> ConverterId {
    override final fun invoke(peripheral: BLEPeripheral): ConverterId {
        // The ConverterId is used as the key for discovered peripherals.
        return ConverterId(peripheral);
    }
}
