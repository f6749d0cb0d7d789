/*
 * Takes its dialog settings from the shared interface and reports the fixed name "assistant" as
 * installedVersion.
 */
package app.versioncheck

import android.content.Context
import versioncheck.VersionCheckDialogs

class AssistantCheckerConfig(override val context: Context) : VersionCheckDialogs {
    private val appId = "assistant"

    override val installedVersion: String
        get() = appId
}
