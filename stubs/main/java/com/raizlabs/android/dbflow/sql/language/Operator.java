// Stand-in for DBFlow's Operator: one column compared with a value (=, IN, IS NULL); values go in as parameters.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Operator<T> implements SQLOperator {

    private final String columnName;
    private final String operation;
    private final Object value;
    private final TypeConverter typeConverter;

    public Operator(String columnName, String operation, Object value, TypeConverter typeConverter) {
        this.columnName = columnName;
        this.operation = operation;
        this.value = value;
        this.typeConverter = typeConverter;
    }

    @SuppressWarnings("unchecked")
    private Object toDbValue(Object model) {
        if (model == null) {
            return null;
        }
        if (typeConverter != null) {
            return typeConverter.getDBValue(model);
        }
        if (model instanceof Enum) {
            return ((Enum<?>) model).name();
        }
        if (model instanceof Boolean) {
            return (Boolean) model ? 1 : 0;
        }
        if (model instanceof Date) {
            return ((Date) model).getTime();
        }
        return model;
    }

    private static void appendValue(StringBuilder query, List<Object> args, Object dbValue) {
        if (dbValue == null) {
            query.append("NULL");
        } else {
            // Binds the value as a ? argument; DBFlow's Operator writes the escaped value into the
            // SQL text instead.
            query.append('?');
            args.add(dbValue);
        }
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(columnName).append(operation);
        if (" IN ".equals(operation)) {
            query.append('(');
            String separator = "";
            for (Object item : (Collection<?>) value) {
                query.append(separator);
                appendValue(query, args, toDbValue(item));
                separator = ",";
            }
            query.append(')');
        } else if ("=".equals(operation)) {
            appendValue(query, args, toDbValue(value));
        }
    }
}
