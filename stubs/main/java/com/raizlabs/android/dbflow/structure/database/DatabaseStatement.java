// Stand-in for DBFlow's DatabaseStatement: a compiled SQL statement with bound parameters.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseStatement {

    long executeUpdateDelete();

    void close();

    long simpleQueryForLong();

    String simpleQueryForString();

    long executeInsert();

    void bindString(int index, String s);

    void bindStringOrNull(int index, String s);

    void bindNull(int index);

    void bindLong(int index, long aLong);

    void bindNumberOrNull(int index, Number number);
}
