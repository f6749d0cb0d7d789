/*
 * Holds DbFlow schema migrations for the CloudRequest and CloudUser tables. Each
 * AlterTableMigration queues its columns in onPreMigrate, and DbFlow then adds them with ALTER
 * TABLE when the migration runs. The two BaseMigration classes each run a single delete or update
 * on CloudRequest rows. Which database version each migration belongs to is declared outside these
 * classes.
 */
package app.cloud.store;

import com.raizlabs.android.dbflow.sql.SQLiteType;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;

import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestTable;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class CloudRequestColumns {

    private CloudRequestColumns() {
        // no instantiation
    }

    /**
     * Adds a TEXT "type" column with no default, so rows already present get NULL there. NULL is
     * exactly the case that DeviceDataQuery fills in.
     */
    public static class TypeColumn extends AlterTableMigration<CloudRequest> {
        public TypeColumn(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "type");
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static class ErrorInfoColumns extends AlterTableMigration<CloudRequest> {
        public ErrorInfoColumns(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "httpErrorCode");
            addColumn(SQLiteType.INTEGER, "retryCount");
            addColumn(SQLiteType.INTEGER, "sendTimestamp");
        }
    }

    public static class ErrorMessageColumn extends AlterTableMigration<CloudRequest> {

        public ErrorMessageColumn(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "errorMessage");
        }
    }

    public static class CorrelationIdColumn extends AlterTableMigration<CloudRequest> {

        public CorrelationIdColumn(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "correlationId");
        }
    }

    /**
     * Deletes every CloudRequest row whose type equals DEVICE_DATA. If it runs after
     * DeviceDataQuery, it also removes the rows that query just marked, so the order of the two
     * matters.
     */
    public static class DeviceDataMigration extends BaseMigration {
        @Override
        public void migrate(DatabaseWrapper database) {
            SQLite.delete(CloudRequest.class)
                    .where(CloudRequestTable.typeProperty.eq(CloudRequest.RequestType.DEVICE_DATA))
                    .execute(database);
        }
    }

    /**
     * Backfills rows with a NULL type, such as those stored before TypeColumn added the column, by
     * marking them DEVICE_DATA. Rows that already have a type are left unchanged.
     */
    public static class DeviceDataQuery extends BaseMigration {
        @Override
        public void migrate(DatabaseWrapper database) {
            SQLite.update(CloudRequest.class)
                    .set(CloudRequestTable.typeProperty.eq(CloudRequest.RequestType.DEVICE_DATA))
                    .where(CloudRequestTable.typeProperty.isNull())
                    .execute(database);
        }
    }

    public static class RolesColumn extends AlterTableMigration<CloudUser> {
        public RolesColumn(Class<CloudUser> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "roles");
        }
    }

    /**
     * Adds isAccountActivated as an INTEGER column, and CloudUser rows stored before this
     * migration read NULL there.
     */
    public static class AccountActivatedColumn extends AlterTableMigration<CloudUser> {
        public AccountActivatedColumn(Class<CloudUser> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "isAccountActivated");
        }
    }
}
