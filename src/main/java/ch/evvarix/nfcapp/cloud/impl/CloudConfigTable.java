/*
 * Maps CloudConfig to a table whose only column, id, is also its primary key. It supplies the
 * creation and statement SQL, binds the id into the insert, update and delete statements, fills a
 * model from a cursor row and checks existence by primary key. Because the key is the only column,
 * an update can only rewrite a row with the value it already has.
 */
package ch.evvarix.nfcapp.cloud.impl;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * DBFlow model adapter of {@link CloudConfig}.
 */
public final class CloudConfigTable extends com.raizlabs.android.dbflow.structure.ModelAdapter<CloudConfig> {

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> idProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudConfig.class, "id");

    public CloudConfigTable(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<CloudConfig> getModelClass() {
        return CloudConfig.class;
    }

    @Override
    public final String getTableName() {
        return "`CloudConfig`";
    }

    @Override
    public final CloudConfig newInstance() {
        return new CloudConfig();
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, CloudConfig model) {
        model.setId(cursor.getStringOrDefault("id"));
    }

    @Override
    public final void bindToDeleteStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudConfig model) {
        statement.bindStringOrNull(1, model.getId());
    }

    @Override
    public final void bindToInsertValues(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudConfig model, int start) {
        // DBFlow passes start so the value lands after any values already bound; with start 0 the
        // id fills the first placeholder.
        statement.bindStringOrNull(start + 1, model.getId());
    }

    @Override
    public final void bindToUpdateStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudConfig model) {
        // Index 1 fills the SET value and index 2 the WHERE value of getUpdateStatementQuery; both
        // get the same id, so the row keeps its key.
        statement.bindStringOrNull(1, model.getId());
        statement.bindStringOrNull(2, model.getId());
    }

    @Override
    public final boolean exists(CloudConfig model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // Counts the rows matching the primary-key clause; hasData is true when at least one row
        // has this id.
        return com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf().from(CloudConfig.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(CloudConfig model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(idProperty.eq(model.getId()));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS lets the statement run against a database that already has the table.
        return "CREATE TABLE IF NOT EXISTS `CloudConfig`(`id` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `CloudConfig` WHERE `id`=?";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `CloudConfig`(`id`) VALUES (?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `CloudConfig` SET `id`=? WHERE `id`=?";
    }
}
