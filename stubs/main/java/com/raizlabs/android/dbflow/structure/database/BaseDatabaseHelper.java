// Stand-in for DBFlow's BaseDatabaseHelper: creates the tables of a database definition and runs its migrations.
package com.raizlabs.android.dbflow.structure.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.List;
import java.util.Map;

public class BaseDatabaseHelper {

    private final DatabaseDefinition databaseDefinition;

    public BaseDatabaseHelper(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public void onCreate(DatabaseWrapper db) {
        if (databaseDefinition.isForeignKeysSupported()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
        executeTableCreations(db);
        executeMigrations(db, -1, db.getVersion());
    }

    /**
     * Foreign keys aren't switched on here, though DBFlow's onUpgrade turns them on as its
     * onCreate does.
     */
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        executeTableCreations(db);
        executeMigrations(db, oldVersion, newVersion);
    }

    public void onOpen(DatabaseWrapper db) {
        if (databaseDefinition.isForeignKeysSupported()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    protected void executeTableCreations(DatabaseWrapper db) {
        db.beginTransaction();
        try {
            for (ModelAdapter<?> adapter : databaseDefinition.getModelAdapters()) {
                db.execSQL(adapter.getCreationQuery());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs only registered Migration objects; DBFlow also runs per-version SQL scripts from the
     * app's assets.
     */
    protected void executeMigrations(DatabaseWrapper db, int oldVersion, int newVersion) {
        Map<Integer, List<Migration>> migrationMap = databaseDefinition.getMigrations();
        db.beginTransaction();
        try {
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                List<Migration> migrations = migrationMap.get(version);
                if (migrations == null) {
                    continue;
                }
                for (Migration migration : migrations) {
                    migration.onPreMigrate();
                    migration.migrate(db);
                    migration.onPostMigrate();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
