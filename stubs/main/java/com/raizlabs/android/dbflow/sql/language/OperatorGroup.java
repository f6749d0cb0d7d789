// Stand-in for DBFlow's OperatorGroup: conditions joined by AND.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class OperatorGroup implements SQLOperator {

    private final List<SQLOperator> conditions = new ArrayList<>();

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public OperatorGroup and(SQLOperator sqlOperator) {
        conditions.add(sqlOperator);
        return this;
    }

    /**
     * Unlike DBFlow, condition values go into args to be bound later; DBFlow writes each value
     * into the SQL text itself.
     */
    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append('(');
        String separator = "";
        for (SQLOperator condition : conditions) {
            query.append(separator);
            condition.appendConditionToQuery(query, args);
            separator = " AND ";
        }
        query.append(')');
    }
}
