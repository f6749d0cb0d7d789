// Stand-in for DBFlow's Select: the start of a SELECT (or DELETE) query.
package com.raizlabs.android.dbflow.sql.language;

public class Select {

    private final String start;

    Select(String start) {
        this.start = start;
    }

    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>(start, table);
    }
}
