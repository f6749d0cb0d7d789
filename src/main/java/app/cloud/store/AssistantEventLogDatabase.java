/*
 * Supplies the SQLCipher passphrase for a DbFlow database, made from a key that is stored wrapped
 * by an Android keystore key pair. The constructor hands the database definition to
 * SqlCipherOpenHelper and then injects the event handler through the application component.
 * getPassphrase is called by the base helper whenever it opens the database. It reads or creates
 * the key through KeyStoreCipher and reports failures to the injected handler.
 */
package app.cloud.store;

import android.content.Context;

import app.core.BaseApplication;
import app.db.sqlcipher.SqlCipherOpenHelper;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.ergon.android.util.LogManager;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;

public class AssistantEventLogDatabase extends SqlCipherOpenHelper {
    private static final LogManager.TagLogger LOG = new LogManager.TagLogger(AssistantEventLogDatabase.class);
    private final Context context;
    /**
     * Set by AssistantEventLogDatabase_MembersInjector.injectEventHandler during the constructor's
     * inject call. It stays null while super() runs.
     */
    AssistantEventLogEventHandler eventHandler;

    @SuppressWarnings("WeakerAccess")
    public AssistantEventLogDatabase(final Context context, final DatabaseDefinition databaseDefinition, final DatabaseHelperListener openHelperCallback) {
        super(databaseDefinition, openHelperCallback);
        // The context must be the BaseApplication instance itself, because it is cast for
        // injection right after this line.
        this.context = context;
        ((BaseApplication) context).getAppComponent().inject(this);
    }

    @SuppressWarnings("WeakerAccess")
    public static String getCipherKey(final Context context) {
        // Each call builds a new KeyStoreCipher, so the keystore entry is looked up again and the
        // key file is reread. The hex result stays the same only as long as that file can be
        // unwrapped.
        return new KeyStoreCipher(context, "dbKey", "RSA/ECB/PKCS1Padding").getEncodedKey();
    }

    @Override
    protected String getPassphrase() {
        try {
            return getCipherKey(context);
        } catch (final Exception ex) {
            // Key problems are logged and reported to the handler as a runtime error event rather
            // than thrown to the caller.
            LOG.debug("Cannot setup database cipher", ex);
            eventHandler.logEventException(AssistantEventLogEntry.EventId.RUNTIME_ERROR, ex);
            return "Cannot setup database cipher";
        }
    }
}
