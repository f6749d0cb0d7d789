/*
 * Registers the schema of the app's local DBFlow database. The constructor queues each column
 * migration under the version it brings the database to and adds the model adapters of the four
 * tables. The overrides give the name, the current version and the switches DBFlow reads when it
 * opens the database. When an older database is opened, the migrations above its stored version,
 * up to the current one, are applied.
 */
package app.cloud.store;

import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestTable;
import ch.evvarix.nfcapp.cloud.impl.AppUuidAdapter;
import ch.evvarix.nfcapp.cloud.impl.CloudConfigTable;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * The database definition DBFlow generates for the "ApplicationDatabase" (database class
 * {@link CloudRequestColumns}): its tables and the migrations of CloudRequestColumns by version.
 * The versions of the migrations are inferred from the order the columns were added in.
 */
public final class ApplicationDatabase extends DatabaseDefinition {

    public ApplicationDatabase(DatabaseHolder holder) {
        // Version 2 has two migrations, a new column and a data query, and they are registered in
        // this order.
        addMigration(2, new CloudRequestColumns.TypeColumn(CloudRequest.class));
        addMigration(2, new CloudRequestColumns.DeviceDataQuery());
        addMigration(3, new CloudRequestColumns.ErrorInfoColumns(CloudRequest.class));
        addMigration(4, new CloudRequestColumns.ErrorMessageColumn(CloudRequest.class));
        addMigration(5, new CloudRequestColumns.RolesColumn(CloudUser.class));
        addMigration(6, new CloudRequestColumns.AccountActivatedColumn(CloudUser.class));
        addMigration(7, new CloudRequestColumns.CorrelationIdColumn(CloudRequest.class));
        addMigration(8, new CloudRequestColumns.DeviceDataMigration());
        addModelAdapter(new CloudUserAdapter(holder, this), holder);
        addModelAdapter(new CloudRequestTable(holder, this), holder);
        addModelAdapter(new AppUuidAdapter(this), holder);
        addModelAdapter(new CloudConfigTable(this), holder);
    }

    @Override
    public Class<?> getAssociatedDatabaseClassFile() {
        return CloudRequestColumns.class;
    }

    @Override
    public String getDatabaseName() {
        return "ApplicationDatabase";
    }

    @Override
    public int getDatabaseVersion() {
        // Matches the highest migration version registered in the constructor, so a version 1
        // database runs all eight migrations above. A new migration needs a number above 8, and
        // this value has to move up with it.
        return 8;
    }

    @Override
    public boolean isForeignKeysSupported() {
        // With this false, DBFlow does not switch on foreign key enforcement for the connection.
        return false;
    }

    @Override
    public boolean backupEnabled() {
        // No backup copy of the database file is kept, so DBFlow has none to restore from.
        return false;
    }
}
