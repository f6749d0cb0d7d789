/*
 * Presents a Bluetooth peripheral as an NfcTag whose ID is the given UUID string. Connection state
 * is only a local flag toggled by connect and close, and raw transceive and timeout calls always
 * throw.
 */
package app.gateway

import app.mp.NfcTag
import app.mp.TagVendor
import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral

class BleNfcTag(
    val blePeripheral: BLEPeripheral,
    private val tagUuid: String,
    val nfcType: TagVendor
) : NfcTag {
    var connected: Boolean = false

    override fun getTagId(): String {
        return tagUuid
    }

    override fun isConnected(): Boolean {
        return connected
    }

    override fun transceive(command: ByteArray): ByteArray? {
        throw UnsupportedOperationException()
    }

    override fun setTimeout(timeOut: Int) {
        throw UnsupportedOperationException()
    }

    override fun connect() {
        connected = true
    }

    override fun close() {
        connected = false
    }
}
