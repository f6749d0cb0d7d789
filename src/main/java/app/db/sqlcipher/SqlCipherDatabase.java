/*
 * Adapts a SQLCipher database to DbFlow's DatabaseWrapper, so DbFlow queries, statements and
 * transactions run on the encrypted database. Every method forwards to the wrapped SQLiteDatabase.
 * Cursors and compiled statements are wrapped in DbFlow types on the way out.
 */
package app.db.sqlcipher;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import net.sqlcipher.database.SQLiteDatabase;

public class SqlCipherDatabase implements DatabaseWrapper {

    private final SQLiteDatabase database;

    /**
     * The constructor is package-private, so outside code goes through wrap. Each wrap creates a
     * new adapter over the same database object.
     */
    SqlCipherDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public static SqlCipherDatabase wrap(SQLiteDatabase database) {
        return new SqlCipherDatabase(database);
    }

    @Override
    public FlowCursor rawQuery(String query, String[] bindArgs) {
        return FlowCursor.from(database.rawQuery(query, bindArgs));
    }

    @Override
    public void beginTransaction() {
        // Transactions follow the usual order: beginTransaction, then setTransactionSuccessful
        // once the work succeeded, then endTransaction. endTransaction commits only if the
        // transaction was marked successful.
        database.beginTransaction();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public DatabaseStatement compileStatement(String sql) {
        return SqlCipherStatement.wrap(database.compileStatement(sql));
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    @Override
    public int getVersion() {
        return database.getVersion();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }
}
