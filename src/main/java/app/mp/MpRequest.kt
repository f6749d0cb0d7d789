/*
 * Holds an MP command and its parameter bytes, copied on the way in and out so the stored bytes
 * cannot be changed.
 */
package app.mp

import ch.evvarix.nfcapp.devcom.impl.MpOperation
import com.google.common.base.MoreObjects
import com.google.common.io.BaseEncoding

class MpRequest(
    val command: MpOperation,
    params: ByteArray
) {
    private val paramsCopy = params.copyOf()

    val params: ByteArray
        get() = paramsCopy.copyOf()

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("command", command)
            .add("params", encoding.encode(params))
            .toString()
    }

    companion object {
        /**
         * Prints bytes as space-separated hex pairs; shared with MpResponse and write logging.
         */
        private val hexEncoding = BaseEncoding.base16().withSeparator(" ", 2)
        val encoding get () = hexEncoding
    }
}
