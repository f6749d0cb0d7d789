/*
 * Adapts a compiled SQLCipher statement to DbFlow's statement type, with each method forwarding
 * directly to the wrapped SQLiteStatement.
 */
package app.db.sqlcipher;

import com.raizlabs.android.dbflow.structure.database.BaseDatabaseStatement;

import net.sqlcipher.database.SQLiteStatement;

public class SqlCipherStatement extends BaseDatabaseStatement {

    private final SQLiteStatement statement;

    SqlCipherStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public static SqlCipherStatement wrap(SQLiteStatement statement) {
        return new SqlCipherStatement(statement);
    }

    @Override
    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    @Override
    public String simpleQueryForString() {
        return statement.simpleQueryForString();
    }

    @Override
    public void bindLong(int index, long value) {
        // Bind indexes start at 1, as in SQLite. A bound value stays until it is rebound or the
        // statement is cleared.
        statement.bindLong(index, value);
    }
    @Override
    public void bindNull(int index) {
        statement.bindNull(index);
    }

    @Override
    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    @Override
    public void close() {
        statement.close();
    }

    @Override
    public long executeInsert() {
        // Returns the row id of the inserted row, or -1 when the insert failed.
        return statement.executeInsert();
    }

    @Override
    public long executeUpdateDelete() {
        // Returns how many rows the UPDATE or DELETE changed.
        return statement.executeUpdateDelete();
    }
}
