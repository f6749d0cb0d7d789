// Stand-in for DBFlow's ModelAdapter: what a table adapter declares (SQL, binds, cursor loading) and save/delete on top.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<TModel> {

    private final DatabaseDefinition databaseDefinition;
    private ModelSaver<TModel> modelSaver;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public DatabaseDefinition getDatabaseDefinition() {
        return databaseDefinition;
    }

    public abstract Class<TModel> getModelClass();

    /** The table name, quoted. */
    public abstract String getTableName();

    public abstract TModel newInstance();

    public abstract void loadFromCursor(FlowCursor cursor, TModel model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, TModel model);

    public abstract void bindToInsertValues(DatabaseStatement statement, TModel model, int start);

    public void bindToInsertStatement(DatabaseStatement statement, TModel model) {
        bindToInsertValues(statement, model, 0);
    }

    /** Binds for getCompiledStatementQuery (all columns). */
    public void bindToStatement(DatabaseStatement statement, TModel model) {
        bindToInsertStatement(statement, model);
    }

    public abstract void bindToUpdateStatement(DatabaseStatement statement, TModel model);

    public abstract boolean exists(TModel model, DatabaseWrapper wrapper);

    /**
     * Gives null here, so AutoIncrementModelSaver inserts without the key for a table that doesn't
     * override this; DBFlow's ModelAdapter throws instead unless the generated adapter overrides
     * it.
     */
    public Number getAutoIncrementingId(TModel model) {
        return null;
    }

    public void updateAutoIncrement(TModel model, Number id) {
    }

    public abstract OperatorGroup getPrimaryConditionClause(TModel model);

    public abstract String getCreationQuery();

    public abstract String getDeleteStatementQuery();

    /** The INSERT of all columns. */
    public abstract String getCompiledStatementQuery();

    public abstract String getUpdateStatementQuery();

    /** The INSERT of the columns the model gives (all but an auto-incremented key). */
    public String getInsertStatementQuery() {
        return getCompiledStatementQuery();
    }

    public ModelSaver<TModel> createSingleModelSaver() {
        return new ModelSaver<>();
    }

    private ModelSaver<TModel> getModelSaver() {
        if (modelSaver == null) {
            modelSaver = createSingleModelSaver();
            modelSaver.setModelAdapter(this);
        }
        return modelSaver;
    }

    private DatabaseWrapper getDatabase() {
        return FlowManager.getWritableDatabaseForTable(getModelClass());
    }

    public boolean save(TModel model) {
        return getModelSaver().save(model, getDatabase());
    }

    public boolean delete(TModel model) {
        return getModelSaver().delete(model, getDatabase());
    }
}
