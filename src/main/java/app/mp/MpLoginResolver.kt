package app.mp

import app.connection.NfcSettings
import app.device.config.DeviceConfiguration
import app.release.ReleaseCodeRegistry
import ch.ergon.android.util.LogManager

/**
 * Resolves the required [MpLogin] (login credentials) based on the [ReleaseCodeRegistry] and the
 * tunnel settings.
 */
class MpLoginResolver(
    private val releaseCodeRegistry: ReleaseCodeRegistry,
    private val settings: NfcSettings,
) {

  /**
   * Returns the appropriate [MpLogin] to use:
   * - [MpLogin.ELEVATED] if the release code entry of the configuration grants elevated access,
   * - a custom login from settings if configured,
   * - or [MpLogin.DEFAULT] as fallback.
   */
  fun resolve(configuration: DeviceConfiguration): MpLogin {
    // A null entry skips the elevated branch and falls through to settings or the default.
    val entry = releaseCodeRegistry.findEntry(configuration)
    val login = settings.tunnelSettings

    return when {
      // A release code granting elevated access wins over any custom login configured in settings.
      entry?.contains("ElevatedAccess") == true -> {
        logger.debug("Using MP login with elevated access")
        MpLogin.ELEVATED
      }
      // The custom login is used only when no elevated access applies.
      login != null -> {
        logger.debug("Using custom MP login")
        login
      }
      else -> {
        logger.debug("Using default MP login")
        MpLogin.DEFAULT
      }
    }
  }

  companion object {
    private val logger = LogManager.TagLogger(MpLoginResolver::class.java)
  }
}
