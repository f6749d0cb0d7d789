/*
 * Profile warning of type USED_INTERNAL_FILE that carries the import file name.
 */
package ch.evvarix.nfcapp.profile

data class UsedInternalFileInsteadWarning(val importFileName: String) :
    ProfileWarning(WarningType.USED_INTERNAL_FILE, importFileName)
