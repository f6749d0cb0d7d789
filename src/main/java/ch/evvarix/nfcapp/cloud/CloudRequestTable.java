/*
 * Converts CloudRequest objects to and from rows, binding their fields into SQL statements in
 * fixed column orders and reading them back from cursors. Device and payload go through JSON type
 * converters fetched from the database holder at construction, the user is stored only as its id
 * and queried again on load, and both enums are stored by name. The id is the auto-increment key:
 * the id-less insert leaves it to SQLite, and the saver writes the generated value back through
 * updateAutoIncrement.
 */
package ch.evvarix.nfcapp.cloud;

import app.cloud.store.CloudDeviceJsonConverter;
import app.cloud.store.JsonConfigConverter;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * DBFlow model adapter that maps {@link CloudRequest} to the {@code ScanEvent} table.
 */
public final class CloudRequestTable extends com.raizlabs.android.dbflow.structure.ModelAdapter<CloudRequest> {

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> idProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "id");

    /**
     * The converter is looked up from the adapter registered for the table each time it is needed,
     * so this property only works after FlowManager has created this adapter.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<String, CloudDevice> cloudDeviceProperty = new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<>(CloudRequest.class, "cloudDevice", true,
            new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> table) {
                    return ((CloudRequestTable) FlowManager.getInstanceAdapter(table)).cloudDeviceConverter;
                }
            });

    /**
     * The payload column is named sampleValues; queries must use this name, not the model field's
     * name.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<String, CloudPayload> sampleValuesProperty = new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<>(CloudRequest.class, "sampleValues", true,
            new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> table) {
                    return ((CloudRequestTable) FlowManager.getInstanceAdapter(table)).payloadConverter;
                }
            });

    /**
     * Holds only the CloudUser id, which is also the foreign key declared in the creation query.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> userIdProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "user_id");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> timestampProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "timestamp");

    /**
     * Enums are stored as plain strings; the wrapper property lets queries compare them as
     * strings.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.WrapperProperty<String, CloudRequest.EventState> eventStateProperty = new com.raizlabs.android.dbflow.sql.language.property.WrapperProperty<>(CloudRequest.class, "eventState");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> errorMessageProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "errorMessage");

    public static final com.raizlabs.android.dbflow.sql.language.property.WrapperProperty<String, CloudRequest.RequestType> typeProperty = new com.raizlabs.android.dbflow.sql.language.property.WrapperProperty<>(CloudRequest.class, "type");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> httpErrorCodeProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "httpErrorCode");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> retryCountProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "retryCount");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> sendTimestampProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "sendTimestamp");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> correlationIdProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "correlationId");

    public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] allColumnProperties;

    static {

        // Order matches the columns of the creation query and the twelve-placeholder compiled
        // insert.
        allColumnProperties = new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{idProperty, cloudDeviceProperty, sampleValuesProperty, userIdProperty, timestampProperty, eventStateProperty,
                errorMessageProperty, typeProperty, httpErrorCodeProperty, retryCountProperty, sendTimestampProperty, correlationIdProperty};
    }

    private final CloudDeviceJsonConverter cloudDeviceConverter;

    private final JsonConfigConverter payloadConverter;

    public CloudRequestTable(com.raizlabs.android.dbflow.config.DatabaseHolder databaseHolder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // Both casts throw ClassCastException if the holder registers a converter of another type
        // for CloudDevice or CloudPayload.
        cloudDeviceConverter = (CloudDeviceJsonConverter) databaseHolder.getTypeConverterForClass(CloudDevice.class);
        payloadConverter = (JsonConfigConverter) databaseHolder.getTypeConverterForClass(CloudPayload.class);
    }

    @Override
    public final Class<CloudRequest> getModelClass() {
        return CloudRequest.class;
    }

    @Override
    public final String getTableName() {
        return "`ScanEvent`";
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.saveable.ModelSaver<CloudRequest> createSingleModelSaver() {
        // Auto-increment saver, which works with getAutoIncrementingId and updateAutoIncrement
        // below to track the generated key.
        return new com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver<>();
    }

    @Override
    public final void loadFromCursor(com.raizlabs.android.dbflow.structure.database.FlowCursor cursor, CloudRequest model) {
        // An absent or NULL id column loads as 0, which exists() treats as not yet stored.
        model.setId(cursor.getIntOrDefault("id"));
        // A missing column (index -1) or SQL NULL is still passed to the converter as null, so the
        // converter decides what an empty device becomes.
        int index_cloudDevice = cursor.getColumnIndex("cloudDevice");
        if (index_cloudDevice != -1 && !cursor.isNull(index_cloudDevice)) {
            model.setCloudDevice(cloudDeviceConverter.getModelValue(cursor.getString(index_cloudDevice)));
        } else {
            model.setCloudDevice(cloudDeviceConverter.getModelValue(null));
        }
        int index_sampleValues = cursor.getColumnIndex("sampleValues");
        if (index_sampleValues != -1 && !cursor.isNull(index_sampleValues)) {
            model.setCloudRequestPayload(payloadConverter.getModelValue(cursor.getString(index_sampleValues)));
        } else {
            model.setCloudRequestPayload(payloadConverter.getModelValue(null));
        }

        int index_userId = cursor.getColumnIndex("user_id");
        if (index_userId != -1 && !cursor.isNull(index_userId)) {
            // Runs one extra query per row to load the user; if no user has that id, querySingle
            // returns null and the request loads with no user.
            model.setUser(com.raizlabs.android.dbflow.sql.language.SQLite.select().from(CloudUser.class).where()
                    .and(CloudUserAdapter.ID.eq(cursor.getString(index_userId))).querySingle());
        } else {
            model.setUser(null);
        }

        model.setTimestamp(cursor.getLongOrDefault("timestamp"));
        int index_eventState = cursor.getColumnIndex("eventState");
        if (index_eventState != -1 && !cursor.isNull(index_eventState)) {
            // A stored name that matches no constant is caught and mapped to null, so one bad row
            // does not stop the load.
            try {
                model.setEventState(CloudRequest.EventState.valueOf(cursor.getString(index_eventState)));
            } catch (IllegalArgumentException ignored) {
                model.setEventState(null);
            }
        } else {
            model.setEventState(null);
        }

        model.setErrorMessage(cursor.getStringOrDefault("errorMessage"));
        int index_type = cursor.getColumnIndex("type");
        if (index_type != -1 && !cursor.isNull(index_type)) {
            try {
                model.setType(CloudRequest.RequestType.valueOf(cursor.getString(index_type)));
            } catch (IllegalArgumentException ignored) {
                model.setType(null);
            }
        } else {
            model.setType(null);
        }

        // Absent or NULL numeric columns load as 0.
        model.setHttpErrorCode(cursor.getIntOrDefault("httpErrorCode"));
        model.setRetryCount(cursor.getIntOrDefault("retryCount"));
        model.setSendTimestamp(cursor.getLongOrDefault("sendTimestamp"));
        model.setCorrelationIdValue(cursor.getStringOrDefault("correlationId"));
    }

    @Override
    public final CloudRequest newInstance() {
        return new CloudRequest();
    }

    @Override
    public final void bindToDeleteStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudRequest model) {
        // Binds the key into the single placeholder of the delete query.
        statement.bindLong(1, model.getId());
    }

    @Override
    public final void bindToInsertValues(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudRequest model, int start) {
        // Positions are offset by start: 0 for the id-less insert query, whose 11 placeholders
        // start at 1, and 1 from bindToStatement, where position 1 already holds the id; e.g.
        // timestamp lands at position 4 or 5.
        statement.bindStringOrNull(1 + start, (model.getCloudDevice() != null ? cloudDeviceConverter.getDBValue(model.getCloudDevice()) : null));
        statement.bindStringOrNull(2 + start, (model.getCloudRequestPayload() != null ? payloadConverter.getDBValue(model.getCloudRequestPayload()) : null));
        // A request without a user gets a NULL user_id.
        if (model.getUser() != null) {
            statement.bindStringOrNull(3 + start, model.getUser().getId());
        } else {
            statement.bindNull(3 + start);
        }
        statement.bindLong(4 + start, model.getTimestamp());
        // Enums are written with name(), which loadFromCursor reads back with valueOf.
        statement.bindStringOrNull(5 + start, model.getEventState() != null ? model.getEventState().name() : null);
        statement.bindStringOrNull(6 + start, model.getErrorMessage());
        statement.bindStringOrNull(7 + start, model.getType() != null ? model.getType().name() : null);
        statement.bindLong(8 + start, model.getHttpErrorCode());
        statement.bindLong(9 + start, model.getRetryCount());
        statement.bindLong(10 + start, model.getSendTimestamp());
        statement.bindStringOrNull(11 + start, model.getCorrelationIdValue());
    }

    @Override
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudRequest model) {
        // Fills the twelve-placeholder compiled insert: id first, then the same eleven values
        // shifted by one.
        statement.bindLong(1, model.getId());
        bindToInsertValues(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudRequest model) {
        // Position 1 sets id to itself, positions 2 to 12 repeat the insert values, and position
        // 13 fills the WHERE clause, so both id slots carry the same value.
        statement.bindLong(1, model.getId());
        statement.bindStringOrNull(2, (model.getCloudDevice() != null ? cloudDeviceConverter.getDBValue(model.getCloudDevice()) : null));
        statement.bindStringOrNull(3, (model.getCloudRequestPayload() != null ? payloadConverter.getDBValue(model.getCloudRequestPayload()) : null));
        if (model.getUser() != null) {
            statement.bindStringOrNull(4, model.getUser().getId());
        } else {
            statement.bindNull(4);
        }
        statement.bindLong(5, model.getTimestamp());
        statement.bindStringOrNull(6, model.getEventState() != null ? model.getEventState().name() : null);
        statement.bindStringOrNull(7, model.getErrorMessage());
        statement.bindStringOrNull(8, model.getType() != null ? model.getType().name() : null);
        statement.bindLong(9, model.getHttpErrorCode());
        statement.bindLong(10, model.getRetryCount());
        statement.bindLong(11, model.getSendTimestamp());
        statement.bindStringOrNull(12, model.getCorrelationIdValue());
        statement.bindLong(13, model.getId());
    }

    @Override
    public final boolean exists(CloudRequest model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper sQLiteDatabase) {
        // An id of 0 or below counts as not stored without querying, so a fresh request is
        // inserted instead of updated.
        return model.getId() > 0 && com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf().from(CloudRequest.class).where(getPrimaryConditionClause(model)).hasData(sQLiteDatabase);
    }

    @Override
    public final Number getAutoIncrementingId(CloudRequest model) {
        return model.getId();
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(CloudRequest model) {
        com.raizlabs.android.dbflow.sql.language.OperatorGroup clause = com.raizlabs.android.dbflow.sql.language.OperatorGroup.clause();
        // Rows are identified by id alone.
        clause.and(idProperty.eq(model.getId()));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // The referenced table name comes from FlowManager, so it follows however CloudUser is
        // mapped.
        return "CREATE TABLE IF NOT EXISTS `ScanEvent`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `cloudDevice` TEXT, `sampleValues` TEXT, `user_id` TEXT, `timestamp` INTEGER, `eventState` TEXT, `errorMessage` TEXT"
                + ", `type` TEXT, `httpErrorCode` INTEGER, `retryCount` INTEGER, `sendTimestamp` INTEGER, `correlationId` TEXT, FOREIGN KEY(`user_id`) REFERENCES " + FlowManager.getTableName(
                CloudUser.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `ScanEvent` WHERE `id`=?";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Twelve placeholders including id, filled by bindToStatement.
        return "INSERT INTO `ScanEvent`(`id`,`cloudDevice`,`sampleValues`,`user_id`,`timestamp`,`eventState`,`errorMessage`,`type`,`httpErrorCode`,`retryCount`,`sendTimestamp`,`correlationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `ScanEvent` SET `id`=?,`cloudDevice`=?,`sampleValues`=?,`user_id`=?,`timestamp`=?,`eventState`=?,`errorMessage`=?,`type`=?,`httpErrorCode`=?,`retryCount`=?,`sendTimestamp`=?,`correlationId`=? WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Omits id so SQLite assigns it; placeholders 1 to 11 match bindToInsertValues with start
        // 0.
        return "INSERT INTO `ScanEvent`(`cloudDevice`,`sampleValues`,`user_id`,`timestamp`,`eventState`,`errorMessage`,`type`,`httpErrorCode`,`retryCount`,`sendTimestamp`,`correlationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void updateAutoIncrement(CloudRequest model, Number number) {
        // Stores the key generated on insert, so later exists checks, updates and deletes find the
        // row.
        model.setId(number.intValue());
    }
}
