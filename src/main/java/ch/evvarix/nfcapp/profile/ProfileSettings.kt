package ch.evvarix.nfcapp.profile

import android.net.Uri

/**
 * Where external profiles are kept: the storage folder the user chose and the profile directory in it.
 */
interface ProfileSettings {
    val profileFolderUri: Uri?
    val profileDirectoryName: String
}
