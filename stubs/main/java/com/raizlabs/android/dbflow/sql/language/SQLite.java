// Stand-in for DBFlow's SQLite: the entry points of the query builder (select, count, delete, update).
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {

    public static Select select() {
        return new Select("SELECT * FROM ");
    }

    public static Select selectCountOf() {
        return new Select("SELECT COUNT(*) FROM ");
    }

    public static <TModel> From<TModel> delete(Class<TModel> table) {
        return new Select("DELETE FROM ").from(table);
    }

    public static <TModel> Update<TModel> update(Class<TModel> table) {
        return new Update<>(table);
    }
}
