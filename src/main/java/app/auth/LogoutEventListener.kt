/*
 * Logs an authentication error event whenever a LOG_OUT status item is posted on the event bus. It
 * uses the last AuthException recorded by TokenAuthInterceptor, or a generic one when none was
 * stored.
 */
package app.auth

import com.squareup.otto.Bus as EventBus
import com.squareup.otto.Subscribe
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.ui.activities.ScreenMarker
import ch.evvarix.nfcapp.ui.activities.StatusItem
import status.WriteStatus

class LogoutEventListener(eventBus: EventBus, logEventHandler: AssistantEventLogEventHandler) {

    // Last authentication error; logged when the system logs the user out
    var lastError: AuthException? = null

    init {
        // Registers an anonymous subscriber at construction, so the bus delivers every StatusItem
        // to its @Subscribe method for the listener's whole lifetime.
        eventBus.register(object : ScreenMarker {
            @Suppress("unused")
            @Subscribe
            fun onEvent(event: StatusItem) {
                if (event.status == WriteStatus.LOG_OUT) {
                    // lastError is not reset after logging, so a later logout reuses the same
                    // stored exception.
                    val exceptionToLog = lastError ?: AuthException("Logout by system due to unknown reason")
                    logEventHandler.logEventException(AssistantEventLogEntry.EventId.AUTH0_ERROR, exceptionToLog)
                }
            }
        })
    }
}
