/*
 * Binds DeviceResetArgsV3 to a ResourceOpV3 whose operation name is always "RESET".
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class DeviceResetOperationV3 extends ResourceOpV3<DeviceResetArgsV3> {
    public DeviceResetOperationV3(DeviceResetArgsV3 data) {
        super("RESET", data);
    }
}
