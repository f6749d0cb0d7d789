// Stand-in for DBFlow's Property: a column, and the conditions on it (=, IN, IS NULL).
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;

import java.util.Collection;

/**
 * Conditions on one backtick-quoted column; eq and in pass getTypeConverter's result, null unless
 * a subclass overrides it.
 */
public class Property<T> implements IProperty {

    private final Class<?> table;
    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    @Override
    public String getQuery() {
        return "`" + columnName + "`";
    }

    TypeConverter getTypeConverter() {
        return null;
    }

    public Operator<T> eq(T value) {
        return new Operator<>(getQuery(), "=", value, getTypeConverter());
    }

    public SQLOperator in(Collection<T> values) {
        return new Operator<>(getQuery(), " IN ", values, getTypeConverter());
    }

    public SQLOperator isNull() {
        return new Operator<>(getQuery(), " IS NULL", null, null);
    }

    Class<?> getTable() {
        return table;
    }
}
