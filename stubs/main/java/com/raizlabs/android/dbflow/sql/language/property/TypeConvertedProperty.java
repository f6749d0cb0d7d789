// Stand-in for DBFlow's TypeConvertedProperty: a column whose model values pass through the table's converter.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.converter.TypeConverter;

/**
 * Operators receive the getter's converter for this table only when convertToDB is true.
 */
public class TypeConvertedProperty<T, V> extends Property<V> {

    public interface TypeConverterGetter {
        TypeConverter getTypeConverter(Class<?> modelClass);
    }

    private final boolean convertToDB;
    private final TypeConverterGetter getter;

    public TypeConvertedProperty(Class<?> table, String columnName, boolean convertToDB, TypeConverterGetter getter) {
        super(table, columnName);
        this.convertToDB = convertToDB;
        this.getter = getter;
    }

    @Override
    TypeConverter getTypeConverter() {
        return convertToDB ? getter.getTypeConverter(getTable()) : null;
    }
}
