/*
 * Opens profile files from built-in or external storage, with a lenient mode that can fall back to
 * the built-in copy. Implementations supply openSource and getUri, and load, openStream, exists
 * and getUriForMode build on them. When load falls back, it adds a UsedInternalFileInsteadWarning
 * to the caller's list.
 */
package ch.evvarix.nfcapp.profile

import android.net.Uri
import com.google.common.io.ByteSource
import java.io.IOException
import java.io.InputStream

interface ProfileFileLoader {

    /**
     * STRICT reads only the requested source, while LENIENT lets an external file fall back to the
     * built-in one.
     */
    enum class LoadMode {
        STRICT,
        LENIENT
    }

    @Throws(EepromOnlyParameterException::class)
    fun openSource(fileName: String, source: DeviceProfile.ProfileSource): ByteSource

    /**
     * Probes by opening and closing a stream, and any exception, including a missing file, yields
     * false.
     */
    fun exists(fileName: String, source: DeviceProfile.ProfileSource, mode: LoadMode = LoadMode.STRICT, warnings: MutableList<ProfileWarning> = mutableListOf()): Boolean {
        return try {
            openStream(fileName, source, mode, warnings).close()
            true
        } catch (e: Exception) {
            false
        }
    }

    @Throws(EepromOnlyParameterException::class)
    fun load(fileName: String, source: DeviceProfile.ProfileSource, mode: LoadMode, warnings: MutableList<ProfileWarning> = mutableListOf()): ByteSource {
        return when (mode) {
            LoadMode.STRICT -> openSource(fileName, source)
            LoadMode.LENIENT -> when (source) {
                DeviceProfile.ProfileSource.BUILT_IN -> openSource(fileName, source)
                // If the external file fails, the built-in one is opened and a warning is added;
                // if both fail, the external error is thrown.
                DeviceProfile.ProfileSource.EXTERNAL_STORAGE -> try {
                    openSource(fileName, DeviceProfile.ProfileSource.EXTERNAL_STORAGE)
                } catch (e: Exception) {
                    val internalStream = try {
                        openSource(fileName, DeviceProfile.ProfileSource.BUILT_IN)
                            .also{warnings.add(UsedInternalFileInsteadWarning(fileName))}
                    } catch (e2: Exception) {
                        e.addSuppressed(e2) // keeps the failure of the built-in fallback as well
                        throw e
                    }
                    internalStream
                }
            }
        }
    }

    fun getUri(fileName: String, source: DeviceProfile.ProfileSource): Uri?

    @Throws(EepromOnlyParameterException::class, IOException::class)
    fun openStream(fileName: String, source: DeviceProfile.ProfileSource, mode: LoadMode, warnings: MutableList<ProfileWarning>): InputStream =
        load(fileName, source, mode, warnings).openBufferedStream()

    fun getUriForMode(fileName: String, source: DeviceProfile.ProfileSource, mode: LoadMode): Uri? {
        return when (source) {
            DeviceProfile.ProfileSource.BUILT_IN -> getUri(fileName, source)
            DeviceProfile.ProfileSource.EXTERNAL_STORAGE -> when (mode) {
                LoadMode.STRICT -> getUri(fileName, source)
                LoadMode.LENIENT -> {
                    // exists runs with its default STRICT mode, so this checks external storage
                    // alone; when the file is absent there, the built-in URI is returned without
                    // any warning.
                    val mySource = source.takeIf { exists(fileName, it) }
                        ?: DeviceProfile.ProfileSource.BUILT_IN
                    getUri(fileName, mySource)
                }
            }
        }
    }
}
