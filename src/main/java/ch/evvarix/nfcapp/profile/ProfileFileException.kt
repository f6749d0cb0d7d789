package ch.evvarix.nfcapp.profile

/** Indicates that there is a problem with a profile file
 */
class ProfileFileException(file: String) : EepromOnlyParameterException(file)
