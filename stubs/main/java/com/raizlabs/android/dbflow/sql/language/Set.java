// Stand-in for DBFlow's Set: the SET part of an UPDATE.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

public class Set<TModel> extends From<TModel> {

    private final SQLOperator[] assignments;

    Set(Class<TModel> table, SQLOperator[] assignments) {
        super("UPDATE ", table);
        this.assignments = assignments;
    }

    void appendSet(StringBuilder query, List<Object> args) {
        query.append(" SET ");
        String separator = "";
        for (SQLOperator assignment : assignments) {
            query.append(separator);
            assignment.appendConditionToQuery(query, args);
            separator = ",";
        }
    }

    public long execute() {
        return where().execute(FlowManager.getWritableDatabaseForTable(table));
    }
}
