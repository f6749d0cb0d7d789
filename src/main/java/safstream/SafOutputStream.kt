package safstream

import android.net.Uri
import ch.ergon.android.util.saf.SafTools
import java.io.OutputStream

/**
 * Writes to a file below a Storage Access Framework tree; the file is opened (and created) only
 * when the first bytes are written, so an appender that never logs leaves no empty file.
 */
class SafOutputStream(
    private val rootUri: Uri,
    private val path: String,
    private val append: Boolean,
    private val safTools: SafTools
) : OutputStream() {

    private var target: OutputStream? = null

    private fun stream(): OutputStream = target ?: safTools.openOutputStream(rootUri, path, append).also { target = it }

    override fun write(b: Int) = stream().write(b)

    override fun write(b: ByteArray, off: Int, len: Int) = stream().write(b, off, len)

    override fun flush() {
        target?.flush()
    }

    override fun close() {
        target?.close()
        target = null
    }
}
