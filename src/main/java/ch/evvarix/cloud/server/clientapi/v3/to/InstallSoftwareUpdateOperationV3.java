/*
 * A ResourceOpV3 whose op is fixed to OP_SW_UPDATE and whose data is the given
 * InstallSoftwareUpdateArgsV3.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class InstallSoftwareUpdateOperationV3 extends ResourceOpV3<InstallSoftwareUpdateArgsV3> {
    
    public InstallSoftwareUpdateOperationV3(InstallSoftwareUpdateArgsV3 args) {
        super(ResourceOpV3.OP_SW_UPDATE, args);
    }
    
}
