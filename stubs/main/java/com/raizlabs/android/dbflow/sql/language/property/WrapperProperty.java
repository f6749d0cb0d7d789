// Stand-in for DBFlow's WrapperProperty: a column kept as T for a model value of type V (here enums kept by name).
package com.raizlabs.android.dbflow.sql.language.property;

public class WrapperProperty<T, V> extends Property<V> {

    public WrapperProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
