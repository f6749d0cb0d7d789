/*
 * A CloudService variant that, when the session is cleared, first cancels the scheduled background
 * user sync, then lets the base class clear the session, and then registers the client again.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client
import ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncScheduler
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider
import app.cloud.store.UserRepository

class BackgroundSyncCloudConnector(
        clientApiFactory: CloudApiProvider<ClientApiV3Client>,
        networkStateListener: CloudInitializer,
        persistenceFacade: UserRepository,
        eventBus: com.squareup.otto.Bus,
        private val backgroundUserSyncScheduler: BackgroundUserSyncScheduler
) : CloudService(clientApiFactory, networkStateListener, persistenceFacade, eventBus) {

    override fun clearSession() {
        // The scheduler is cancelled before super.clearSession() runs, and registerClient() comes
        // only after the base clearing has finished.
        backgroundUserSyncScheduler.cancel()
        super.clearSession()
        registerClient()
    }

}
