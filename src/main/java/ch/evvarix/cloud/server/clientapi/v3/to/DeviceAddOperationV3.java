/*
 * Binds DeviceAddArgsV3 to a ResourceOpV3 whose operation name is always "ADD".
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class DeviceAddOperationV3 extends ResourceOpV3<DeviceAddArgsV3> {
    public DeviceAddOperationV3(DeviceAddArgsV3 data) {
        super("ADD", data);
    }
}
