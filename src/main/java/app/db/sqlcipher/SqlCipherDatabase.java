package app.db.sqlcipher;

import Y2.g_2;
import Y2.i_2;
import Y2.j_2;

import net.sqlcipher.database.SQLiteDatabase;

public class SqlCipherDatabase implements i_2 {

    private final SQLiteDatabase database;

    SqlCipherDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public static SqlCipherDatabase wrap(SQLiteDatabase database) {
        return new SqlCipherDatabase(database);
    }

    @Override
    public j_2 a(String query, String[] bindArgs) {
        return j_2.a(database.rawQuery(query, bindArgs));
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public g_2 compileStatement(String sql) {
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
