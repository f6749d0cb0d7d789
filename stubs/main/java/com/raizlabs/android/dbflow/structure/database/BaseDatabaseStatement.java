// Stand-in for DBFlow's BaseDatabaseStatement: the "or null" binds on top of bindString/bindLong/bindNull.
package com.raizlabs.android.dbflow.structure.database;

public abstract class BaseDatabaseStatement implements DatabaseStatement {

    @Override
    public void bindStringOrNull(int index, String s) {
        if (s != null) {
            bindString(index, s);
        } else {
            bindNull(index);
        }
    }

    @Override
    public void bindNumberOrNull(int index, Number number) {
        if (number != null) {
            bindLong(index, number.longValue());
        } else {
            bindNull(index);
        }
    }
}
