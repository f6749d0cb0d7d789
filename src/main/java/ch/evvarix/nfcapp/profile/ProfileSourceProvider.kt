/*
 * Opens profile files either from the app's assets under profiles/ or from a directory, named by
 * settings, inside a storage tree chosen by the user. getUri builds a content URI for the same two
 * sources. openSource returns a Guava ByteSource that opens its stream only when read, wrapped in
 * a NamedInputStream that records where the data came from. The external tree is resolved again on
 * each call, so a changed folder setting takes effect without rebuilding the provider.
 */
package ch.evvarix.nfcapp.profile

import android.content.Context
import android.net.Uri
import ch.ergon.android.util.AssetContentProvider
import ch.ergon.android.util.NamedInputStream
import ch.ergon.android.util.LogManager.TagLogger
import ch.ergon.android.util.saf.EvvarixDirectoryContentProvider
import ch.ergon.android.util.saf.SafTools
import com.google.common.io.ByteSource
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.InputStream

class ProfileSourceProvider(val context: Context, private val settings: ProfileSettings, private val safTools: SafTools) : ProfileFileLoader {

    companion object {
        private val LOG = TagLogger(ProfileFileLoader::class.java)
    }

    private fun resolveExternalDirectory(): DocumentFile? {
        val folderUri = settings.profileFolderUri
        return folderUri?.let {
            try {
                val baseTree = safTools.rootEntry(it)
                safTools.findFile(baseTree, settings.profileDirectoryName)
            } catch (e: Exception) {
                LOG.exception(e, "failure finding path for external profile directory: ${settings.profileDirectoryName}")
                null
            }
        }
    }

    /**
     * An empty name yields null for both sources; otherwise built-in files map to an asset URI
     * under profiles/, and external ones get a URI from EvvarixDirectoryContentProvider built from
     * the file name alone.
     */
    override fun getUri(fileName: String, source: DeviceProfile.ProfileSource): Uri? = when (fileName.isNotEmpty()) {
        true -> when (source) {
            DeviceProfile.ProfileSource.BUILT_IN -> AssetContentProvider.buildAssetUri("profiles/" + fileName)
            DeviceProfile.ProfileSource.EXTERNAL_STORAGE -> EvvarixDirectoryContentProvider.uriForFile(fileName)
        }
        false -> null
    }

    @Throws(EepromOnlyParameterException::class)
    override fun openSource(fileName: String, source: DeviceProfile.ProfileSource): ByteSource {
        if (source == DeviceProfile.ProfileSource.EXTERNAL_STORAGE) {
            val sourceEntry: DocumentFile? = resolveExternalDirectory()
            if (sourceEntry != null) {
                // A failed lookup is rethrown as EepromOnlyParameterException. A missing directory
                // or file is a ProfileFileException, so a lenient load takes the built-in file.
                val sourceFile = try {
                    safTools.findFile(sourceEntry, fileName)
                } catch (e: Exception) {
                    throw EepromOnlyParameterException("failure finding file $fileName: $e", e)
                }

                sourceFile?.let {
                    val uri = it.uri
                    LOG.debug("Reading file from %s", uri)
                    return object : ByteSource() {
                        override fun openStream(): InputStream {
                            // The directory is resolved again only for the stream's description;
                            // if it has gone by then, the label shows null, but the file is still
                            // opened by its saved URI.
                            val baseDirectoryDescription = resolveExternalDirectory()?.uri
                            return NamedInputStream(context.contentResolver.openInputStream(uri),
                                String.format("external %s/%s", baseDirectoryDescription, it.name))
                        }
                    }
                }
            }
            // A null directory and a null file both end up here, because the let returns early
            // only when the file is found.
            throw ProfileFileException(fileName)
        } else {
            // File.separator is / on Android, so this path matches the profiles/ prefix in getUri.
            // The asset is opened only in openStream, so a missing asset shows up there as an
            // IOException and not in this call.
            val assetPath = "profiles" + File.separator + fileName
            LOG.debug("Reading file from assets path %s", assetPath)
            return object : ByteSource() {
                override fun openStream(): InputStream {
                    return NamedInputStream(context.assets.open(assetPath), String.format("integrated file %s", fileName))
                }
            }
        }
    }
}
