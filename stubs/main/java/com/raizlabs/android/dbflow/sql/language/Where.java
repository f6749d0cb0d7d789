// Stand-in for DBFlow's Where: conditions, ordering and running the query on the table's database.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<TModel> {

    private final From<TModel> from;
    private final List<SQLOperator> conditions = new ArrayList<>();
    private final List<String> separators = new ArrayList<>();
    private final List<String> orderBy = new ArrayList<>();

    Where(From<TModel> from) {
        this.from = from;
    }

    public Where<TModel> and(SQLOperator condition) {
        separators.add(" AND ");
        conditions.add(condition);
        return this;
    }

    public Where<TModel> or(SQLOperator condition) {
        separators.add(" OR ");
        conditions.add(condition);
        return this;
    }

    public Where<TModel> orderBy(IProperty property, boolean ascending) {
        orderBy.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    /**
     * Condition values are gathered into args and bound afterwards by query or compile; DBFlow's
     * query builder writes them into the SQL text instead.
     */
    private String getQuery(List<Object> args, String limit) {
        StringBuilder query = new StringBuilder(from.start);
        query.append(FlowManager.getTableName(from.table));
        if (from instanceof Set) {
            ((Set<TModel>) from).appendSet(query, args);
        }
        for (int i = 0; i < conditions.size(); i++) {
            query.append(i == 0 ? " WHERE " : separators.get(i));
            conditions.get(i).appendConditionToQuery(query, args);
        }
        if (!orderBy.isEmpty()) {
            query.append(" ORDER BY ").append(String.join(",", orderBy));
        }
        return query.append(limit).toString();
    }

    private List<TModel> query(String limit) {
        List<Object> args = new ArrayList<>();
        String query = getQuery(args, limit);
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        ModelAdapter<TModel> adapter = FlowManager.getModelAdapter(from.table);
        List<TModel> models = new ArrayList<>();
        try (FlowCursor cursor = FlowManager.getWritableDatabaseForTable(from.table).rawQuery(query, selectionArgs)) {
            while (cursor.moveToNext()) {
                TModel model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        }
        return models;
    }

    public List<TModel> queryList() {
        return query("");
    }

    public TModel querySingle() {
        List<TModel> models = query(" LIMIT 1");
        return models.isEmpty() ? null : models.get(0);
    }

    private DatabaseStatement compile(DatabaseWrapper databaseWrapper) {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = databaseWrapper.compileStatement(getQuery(args, ""));
        for (int i = 0; i < args.size(); i++) {
            Object arg = args.get(i);
            if (arg instanceof Number) {
                statement.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                statement.bindString(i + 1, String.valueOf(arg));
            }
        }
        return statement;
    }

    public boolean hasData(DatabaseWrapper databaseWrapper) {
        DatabaseStatement statement = compile(databaseWrapper);
        try {
            return statement.simpleQueryForLong() > 0;
        } finally {
            statement.close();
        }
    }

    /**
     * No table-change notice follows here, whereas DBFlow notifies the table's listeners when rows
     * were affected.
     */
    public long execute(DatabaseWrapper databaseWrapper) {
        DatabaseStatement statement = compile(databaseWrapper);
        try {
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public long execute() {
        return execute(FlowManager.getWritableDatabaseForTable(from.table));
    }
}
