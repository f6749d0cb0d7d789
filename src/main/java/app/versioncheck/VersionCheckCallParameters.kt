/*
 * Query values for a version check; the platform defaults to "android".
 */
package app.versioncheck

data class VersionCheckCallParameters(val version: String,
                                      val appName: String,
                                      val platformName: String = "android")
