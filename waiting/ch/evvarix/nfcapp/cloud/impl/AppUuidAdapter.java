package ch.evvarix.nfcapp.cloud.impl;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;

import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class AppUuidAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter<AppUuid> {
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> keyProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(AppUuid.class, "key");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> uuidProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(AppUuid.class, "uuid");

    public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] allColumns = {keyProperty, uuidProperty};

    @Override
    public final void c(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, AppUuid appUuid, int i) {
        // Values are bound starting after offset i, in the same order as the columns
        // (`key`,`uuid`) in the SQL below.
        statement.c(i + 1, appUuid.key);
        statement.c(i + 2, appUuid.uuid);
    }

    @Override
    public final void d(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, AppUuid appUuid) {
        // Only the key is bound, matching the single placeholder of the DELETE.
        statement.c(1, appUuid.key);
    }

    /**
     * Matches the three placeholders of the UPDATE: the key and uuid to set, then the key again
     * for the WHERE clause.
     */
    @Override
    public final void b(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, AppUuid appUuid) {
        statement.c(1, appUuid.key);
        statement.c(2, appUuid.uuid);
        statement.c(3, appUuid.key);
    }

    @Override
    public final OperatorGroup l(AppUuid appUuid) {
        OperatorGroup condition = OperatorGroup.u();
        condition.s(keyProperty.a(appUuid.key));
        return condition;
    }

    @Override
    public final void o(FlowCursor cursor, AppUuid appUuid) {
        appUuid.key = cursor.p("key");
        appUuid.uuid = cursor.p("uuid");
    }

    @Override
    public final boolean g(AppUuid appUuid, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper database) {
        // Existence is decided by the key condition alone.
        return com.raizlabs.android.dbflow.sql.language.SQLite.d().a(AppUuid.class).v(l(appUuid)).h(database);
    }

    @Override
    public final String E() {
        return "DELETE FROM `AppUuid` WHERE `key`=?";
    }

    @Override
    public final String A() {
        return "INSERT INTO `AppUuid`(`key`,`uuid`) VALUES (?,?)";
    }

    @Override
    public final String L() {
        return "UPDATE `AppUuid` SET `key`=?,`uuid`=? WHERE `key`=?";
    }

    @Override
    public final String B() {
        // key is the primary key, so each key maps to at most one row.
        return "CREATE TABLE IF NOT EXISTS `AppUuid`(`key` TEXT, `uuid` TEXT, PRIMARY KEY(`key`))";
    }

    @Override
    public final Class<AppUuid> i() {
        return AppUuid.class;
    }

    @Override
    public final AppUuid r() {
        return new AppUuid();
    }

    @Override
    public final String a() {
        return "`AppUuid`";
    }

    public AppUuidAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }
}
