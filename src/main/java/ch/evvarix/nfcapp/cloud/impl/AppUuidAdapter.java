/*
 * DBFlow model adapter that stores AppUuid rows in the AppUuid table, with key as the primary key.
 * It binds the package-private key and uuid fields into the insert, update and delete statements
 * whose SQL it returns, and reads them back from a cursor. It also builds the key condition that
 * exists uses.
 */
package ch.evvarix.nfcapp.cloud.impl;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;

import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class AppUuidAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter<AppUuid> {
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> keyProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(AppUuid.class, "key");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> uuidProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(AppUuid.class, "uuid");

    public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] allColumns = {keyProperty, uuidProperty};

    /**
     * Binding starts at i+1 because i is an offset into the statement; with i = 0, key goes to
     * parameter 1 and uuid to 2, matching the column order in the insert query.
     */
    @Override
    public final void bindToInsertValues(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, AppUuid appUuid, int i) {
        statement.bindStringOrNull(i + 1, appUuid.key);
        statement.bindStringOrNull(i + 2, appUuid.uuid);
    }

    @Override
    public final void bindToDeleteStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, AppUuid appUuid) {
        statement.bindStringOrNull(1, appUuid.key);
    }

    /**
     * Parameter 3 is the WHERE key, so the same key value both sets and selects the row; an update
     * therefore cannot move a row to a new key.
     */
    @Override
    public final void bindToUpdateStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, AppUuid appUuid) {
        statement.bindStringOrNull(1, appUuid.key);
        statement.bindStringOrNull(2, appUuid.uuid);
        statement.bindStringOrNull(3, appUuid.key);
    }

    /**
     * Rows are matched by key alone; uuid plays no part in identity.
     */
    @Override
    public final OperatorGroup getPrimaryConditionClause(AppUuid appUuid) {
        OperatorGroup condition = OperatorGroup.clause();
        condition.and(keyProperty.eq(appUuid.key));
        return condition;
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, AppUuid appUuid) {
        appUuid.key = cursor.getStringOrDefault("key");
        appUuid.uuid = cursor.getStringOrDefault("uuid");
    }

    /**
     * Counts rows that match the key condition, so a stored AppUuid with the same key counts as
     * existing even if its uuid differs.
     */
    @Override
    public final boolean exists(AppUuid appUuid, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper database) {
        return com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf().from(AppUuid.class).where(getPrimaryConditionClause(appUuid)).hasData(database);
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `AppUuid` WHERE `key`=?";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `AppUuid`(`key`,`uuid`) VALUES (?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `AppUuid` SET `key`=?,`uuid`=? WHERE `key`=?";
    }

    /**
     * IF NOT EXISTS lets this run against a database that already has the table.
     */
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `AppUuid`(`key` TEXT, `uuid` TEXT, PRIMARY KEY(`key`))";
    }

    @Override
    public final Class<AppUuid> getModelClass() {
        return AppUuid.class;
    }

    @Override
    public final AppUuid newInstance() {
        return new AppUuid();
    }

    @Override
    public final String getTableName() {
        return "`AppUuid`";
    }

    public AppUuidAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }
}
