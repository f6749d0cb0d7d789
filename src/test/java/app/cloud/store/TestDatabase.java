/*
 * Initialises DBFlow for unit tests: one database configured for CloudRequestColumns, opened
 * through a SqlCipherOpenHelper subclass with a fixed passphrase. Call init before any repository
 * query.
 */
package app.cloud.store;

import android.content.Context;

import app.db.sqlcipher.SqlCipherOpenHelper;

import com.raizlabs.android.dbflow.config.DatabaseConfig;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

/** Opens the app database the way ApplicationConfigurator does, through the SQLCipher open helper. */
public final class TestDatabase {

    private TestDatabase() {
    }

    public static void init(Context context) {
        DatabaseConfig databaseConfig = new DatabaseConfig.Builder(CloudRequestColumns.class)
                .openHelper((definition, listener) -> new SqlCipherOpenHelper(definition, listener) {
                    @Override
                    protected String getPassphrase() {
                        return "test";
                    }
                })
                .build();
        // openDatabasesOnInit makes FlowManager.init open the encrypted database at once, so a
        // helper or passphrase problem fails in setUp instead of at the first query.
        FlowManager.init(new FlowConfig.Builder(context).openDatabasesOnInit(true).addDatabaseConfig(databaseConfig).build());
    }
}
