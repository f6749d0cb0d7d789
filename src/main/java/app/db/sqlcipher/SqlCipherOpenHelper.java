/*
 * Opens a SQLCipher database for DbFlow and hands schema work to DbFlow's helper delegate. The
 * constructor loads SQLCipher's native libraries and, when the definition enables backups, builds
 * a FallbackOpenHelper on a temporary file. getDatabase opens the database with the passphrase
 * that subclasses supply. The onCreate, onOpen and onUpgrade callbacks wrap the raw database
 * before passing it to the delegate.
 */
package app.db.sqlcipher;

import com.raizlabs.android.dbflow.structure.database.DatabaseHelperDelegate;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

import android.content.Context;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class SqlCipherOpenHelper extends SQLiteOpenHelper implements OpenHelper {

    private DatabaseHelperDelegate delegate;
    private SqlCipherDatabase database;

    public SqlCipherOpenHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener callback) {
        // An in-memory definition passes a null file name, which makes the base helper keep the
        // database in memory.
        super(FlowManager.getContext(),
                databaseDefinition.isInMemory() ? null : databaseDefinition.getDatabaseFileName(),
                null,
                databaseDefinition.getDatabaseVersion());
        // The native SQLCipher libraries must be loaded before any database is opened through this
        // helper.
        SQLiteDatabase.loadLibs(FlowManager.getContext());

        FallbackOpenHelper fallbackSQLiteOpenHelper = null;

        // The fallback helper exists only when backups are enabled. Otherwise the delegate
        // receives null.
        if (databaseDefinition.backupEnabled()) {
            fallbackSQLiteOpenHelper = new FallbackOpenHelper(
                    FlowManager.getContext(),
                    DatabaseHelperDelegate.getTempDbFileName(databaseDefinition),
                    databaseDefinition.getDatabaseVersion(),
                    databaseDefinition);
        }
        delegate = new DatabaseHelperDelegate(callback, databaseDefinition, fallbackSQLiteOpenHelper);
    }

    @Override
    public void performRestoreFromBackup() {
        delegate.performRestoreFromBackup();
    }


    // passphrase used to open the encrypted database
    protected abstract String getPassphrase();

    @Override
    public DatabaseWrapper getDatabase() {
        // Reopens when nothing is cached or the cached database was closed, asking getPassphrase
        // again each time. A database that is still open is reused.
        if (database == null || !database.getDatabase().isOpen())
            database = SqlCipherDatabase.wrap(getWritableDatabase(getPassphrase()));
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each callback wraps the raw SQLCipher database, so the DbFlow delegate can create
        // tables, run migrations and handle opening through DatabaseWrapper.
        delegate.onCreate(SqlCipherDatabase.wrap(db));
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        delegate.onOpen(SqlCipherDatabase.wrap(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        delegate.onUpgrade(SqlCipherDatabase.wrap(sqLiteDatabase), oldVersion, newVersion);
    }

    /**
     * Helper for the temporary backup file. It uses DbFlow's plain BaseDatabaseHelper together
     * with the outer helper's passphrase.
     */
    private class FallbackOpenHelper extends SQLiteOpenHelper implements OpenHelper {

        private final com.raizlabs.android.dbflow.structure.database.BaseDatabaseHelper delegate;
        private SqlCipherDatabase database;

        public FallbackOpenHelper(Context context, String fallbackDatabaseName, int version, DatabaseDefinition config) {
            super(context, fallbackDatabaseName, null, version);
            delegate = new com.raizlabs.android.dbflow.structure.database.BaseDatabaseHelper(config);
        }

        @Override
        public void performRestoreFromBackup() {
            // nothing
        }

        @Override
        public DatabaseWrapper getDatabase() {
            // Unlike the outer getDatabase, this keeps the cached wrapper even after the database
            // is closed.
            if (database == null) {
                database = SqlCipherDatabase.wrap(getWritableDatabase(SqlCipherOpenHelper.this.getPassphrase()));
            }
            return database;
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            delegate.onCreate(SqlCipherDatabase.wrap(sqLiteDatabase));
        }

        @Override
        public void onOpen(SQLiteDatabase sqLiteDatabase) {
            delegate.onOpen(SqlCipherDatabase.wrap(sqLiteDatabase));
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            delegate.onUpgrade(SqlCipherDatabase.wrap(sqLiteDatabase), oldVersion, newVersion);
        }
    }
}
