// Stand-in for DBFlow's OpenHelper: what the project's SqlCipherOpenHelper gives the database definition.
package com.raizlabs.android.dbflow.structure.database;

public interface OpenHelper {

    void performRestoreFromBackup();

    DatabaseWrapper getDatabase();
}
