// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): how the controller scans for gateways.
package at.cisc.gatewaycommunicationlibrary.acl;

public enum ScanMode {
    SELECTION
}
