/*
 * Sets the event handler field of AssistantEventLogDatabase, which it can reach because both
 * classes share a package. Only the static injectEventHandler does any work.
 */
package app.cloud.store;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;

import dagger.MembersInjector;

@SuppressWarnings("WeakerAccess")
public final class AssistantEventLogDatabase_MembersInjector implements MembersInjector<AssistantEventLogDatabase> {


    public AssistantEventLogDatabase_MembersInjector() {

    }

    // members are injected through injectEventHandler
    @Override
    public void injectMembers(AssistantEventLogDatabase instance) {
        throw new UnsupportedOperationException();
    }

    public static void injectEventHandler(AssistantEventLogDatabase instance, AssistantEventLogEventHandler eventHandler) {
        instance.eventHandler = eventHandler;
    }
}
