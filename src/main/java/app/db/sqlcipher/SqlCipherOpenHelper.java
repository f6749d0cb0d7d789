package app.db.sqlcipher;

import Y2.e_2;
import Y2.f_2;
import Y2.i_2;
import Y2.l_2;

import android.content.Context;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.c_2;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class SqlCipherOpenHelper extends SQLiteOpenHelper implements l_2 {

    private e_2 delegate;
    private SqlCipherDatabase database;

    public SqlCipherOpenHelper(c_2 databaseDefinition, f_2 callback) {
        super(FlowManager.c(),
                databaseDefinition.x() ? null : databaseDefinition.j(),
                null,
                databaseDefinition.l());
        SQLiteDatabase.loadLibs(FlowManager.c());

        FallbackOpenHelper fallbackSQLiteOpenHelper = null;

        if (databaseDefinition.e()) {
            fallbackSQLiteOpenHelper = new FallbackOpenHelper(
                    FlowManager.c(),
                    e_2.l(databaseDefinition),
                    databaseDefinition.l(),
                    databaseDefinition);
        }
        delegate = new e_2(callback, databaseDefinition, fallbackSQLiteOpenHelper);
    }

    @Override
    public void a() {
        delegate.p();
    }


    // passphrase used to open the encrypted database
    protected abstract String getPassphrase();

    @Override
    public i_2 c() {
        if (database == null || !database.getDatabase().isOpen())
            database = SqlCipherDatabase.wrap(getWritableDatabase(getPassphrase()));
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        delegate.g(SqlCipherDatabase.wrap(db));
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        delegate.i(SqlCipherDatabase.wrap(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        delegate.j(SqlCipherDatabase.wrap(sqLiteDatabase), i, i1);
    }

    private class FallbackOpenHelper extends SQLiteOpenHelper implements l_2 {

        private final Y2.c_2 delegate;
        private SqlCipherDatabase database;

        public FallbackOpenHelper(Context context, String fallbackDatabaseName, int version, c_2 config) {
            super(context, fallbackDatabaseName, null, version);
            delegate = new Y2.c_2(config);
        }

        @Override
        public void a() {
            // nothing
        }

        @Override
        public i_2 c() {
            if (database == null) {
                database = SqlCipherDatabase.wrap(getWritableDatabase(SqlCipherOpenHelper.this.getPassphrase()));
            }
            return database;
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            delegate.g(SqlCipherDatabase.wrap(sqLiteDatabase));
        }

        @Override
        public void onOpen(SQLiteDatabase sqLiteDatabase) {
            delegate.i(SqlCipherDatabase.wrap(sqLiteDatabase));
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
            delegate.j(SqlCipherDatabase.wrap(sqLiteDatabase), i, i1);
        }
    }
}
