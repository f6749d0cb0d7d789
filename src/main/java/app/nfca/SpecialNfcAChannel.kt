package app.nfca

import app.mp.MpRequestTunnel
import app.mp.TagVendor
import app.providers.NfcAChannel

/**
 * Channel to a device behind an NXP NfcA tag (UID starting with NXP's manufacturer code 0x04):
 * the same memory layout and tunnel as [NfcAChannel].
 */
class SpecialNfcAChannel(tunnel: MpRequestTunnel) : NfcAChannel(tunnel) {
    override val tagVendor: TagVendor
        get() = TagVendor.NXP
}
