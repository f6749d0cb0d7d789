package ch.evvarix.nfcapp.cloud.impl;

import R2.l_2;

import Y2.j_2;

public final class AppUuidAdapter extends X2.f_2<AppUuid> {
    public static final S2.b_2<String> keyProperty = new S2.b_2<>(AppUuid.class, "key");

    public static final S2.b_2<String> uuidProperty = new S2.b_2<>(AppUuid.class, "uuid");

    public static final S2.a_2[] allColumns = {keyProperty, uuidProperty};

    @Override
    public final void c(Y2.g_2 statement, AppUuid appUuid, int i) {
        // Values are bound starting after offset i, in the same order as the columns
        // (`key`,`uuid`) in the SQL below.
        statement.c(i + 1, appUuid.key);
        statement.c(i + 2, appUuid.uuid);
    }

    @Override
    public final void d(Y2.g_2 statement, AppUuid appUuid) {
        // Only the key is bound, matching the single placeholder of the DELETE.
        statement.c(1, appUuid.key);
    }

    /**
     * Matches the three placeholders of the UPDATE: the key and uuid to set, then the key again
     * for the WHERE clause.
     */
    @Override
    public final void b(Y2.g_2 statement, AppUuid appUuid) {
        statement.c(1, appUuid.key);
        statement.c(2, appUuid.uuid);
        statement.c(3, appUuid.key);
    }

    @Override
    public final l_2 l(AppUuid appUuid) {
        l_2 condition = l_2.u();
        condition.s(keyProperty.a(appUuid.key));
        return condition;
    }

    @Override
    public final void o(j_2 cursor, AppUuid appUuid) {
        appUuid.key = cursor.p("key");
        appUuid.uuid = cursor.p("uuid");
    }

    @Override
    public final boolean g(AppUuid appUuid, Y2.i_2 database) {
        // Existence is decided by the key condition alone.
        return R2.o_2.d().a(AppUuid.class).v(l(appUuid)).h(database);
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

    public AppUuidAdapter(com.raizlabs.android.dbflow.config.c_2 databaseDefinition) {
        super(databaseDefinition);
    }
}
