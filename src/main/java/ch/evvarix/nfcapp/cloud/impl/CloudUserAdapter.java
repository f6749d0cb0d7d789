/*
 * Maps CloudUser objects to and from rows of the CloudUser SQLite table for DBFlow. The static
 * Property constants name the nine columns for building queries. The query-string methods supply
 * CREATE, INSERT, UPDATE and DELETE SQL with ? placeholders, and the bind methods fill those
 * placeholders in the same column order. loadFromCursor does the reverse, reading a row by column
 * name into a model. lastLogin and isAccountActivated are stored as numbers and pass through the
 * Date and Boolean converters that the constructor takes from the DatabaseHolder; the converted
 * properties also reach those converters through this adapter's getters.
 */
package ch.evvarix.nfcapp.cloud.impl;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;

import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Date;

/**
 * This is the ModelAdapter class for CloudUser.
 **/
public final class CloudUserAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter<CloudUser> {
    /**
     * Models the id column, the primary key.
     **/
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> ID = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(CloudUser.class, "id");

    /**
     * Models the accessToken column.
     **/
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> ACCESS_TOKEN = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(CloudUser.class, "accessToken");

    /**
     * Models the refreshToken column.
     **/
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> REFRESH_TOKEN = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(CloudUser.class, "refreshToken");

    /**
     * Models the lastLogin column.
     **/
    public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Long, Date> LAST_LOGIN = new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Long, Date>(CloudUser.class, "lastLogin", true,
        new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
            // Looks the converter up lazily through the adapter registered for the given class and
            // casts that adapter to CloudUserAdapter, so it works only once this adapter is the
            // registered one. The converter comes from that adapter instance, not from a static
            // field.
            @Override
            public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> type) {
                return ((CloudUserAdapter) FlowManager.getInstanceAdapter(type)).getDateConverter();
            }
    });

    /**
     * Models the email column.
     **/
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> EMAIL = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(CloudUser.class, "email");

    /**
     * Models the lastName column.
     **/
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> LAST_NAME = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(CloudUser.class, "lastName");

    /**
     * Models the firstName column.
     **/
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> FIRST_NAME = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(CloudUser.class, "firstName");

    /**
     * Models the roles column.
     **/
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> ROLES = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(CloudUser.class, "roles");

    /**
     * Models the isAccountActivated column.
     **/
    public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Integer, Boolean> IS_ACCOUNT_ACTIVATED = new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Integer, Boolean>(CloudUser.class, "isAccountActivated", true,
        new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
            // Same lazy lookup as for LAST_LOGIN, returning the Boolean converter, so values used
            // with this column go through the same converter that the bind and load methods use.
            @Override
            public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> type) {
                return ((CloudUserAdapter) FlowManager.getInstanceAdapter(type)).getBooleanConverter();
            }
    });

    /**
     * All columns of the table.
     **/
    public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{ID, ACCESS_TOKEN, REFRESH_TOKEN, LAST_LOGIN, EMAIL,
        LAST_NAME, FIRST_NAME, ROLES, IS_ACCOUNT_ACTIVATED};
    /**
     * Converts between Date and the Long stored in lastLogin, in both directions, so bound and
     * loaded values use the same mapping.
     */
    private final com.raizlabs.android.dbflow.converter.DateConverter dateConverter;

    /**
     * Converts between Boolean and the Integer stored in isAccountActivated, in both directions.
     */
    private final com.raizlabs.android.dbflow.converter.BooleanConverter booleanConverter;

    public CloudUserAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The casts need the holder to return exactly a DateConverter for Date and a
        // BooleanConverter for Boolean; any other registered converter type fails here with a
        // ClassCastException when the adapter is built.
        dateConverter = (com.raizlabs.android.dbflow.converter.DateConverter) holder.getTypeConverterForClass(Date.class);
        booleanConverter = (com.raizlabs.android.dbflow.converter.BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
    }

    @Override
    public final String getTableName() {
        // Returned with backticks so it can be placed straight into SQL, matching the quoted table
        // name in the query strings below.
        return "`CloudUser`";
    }

    @Override
    public final void bindToDeleteStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudUser model) {
        // Binds only the primary key at index 1, matching the single placeholder of the DELETE
        // statement from getDeleteStatementQuery().
        statement.bindStringOrNull(1, model.getId());
    }

    @Override
    public final void bindToInsertValues(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudUser model, int start) {
        // Indices are shifted by start so the nine columns can follow other bound parameters. The
        // order must match the column list of getCompiledStatementQuery().
        statement.bindStringOrNull(start + 1, model.getId());
        statement.bindStringOrNull(start + 2, model.getAccessToken());
        statement.bindStringOrNull(start + 3, model.getRefreshToken());
        // A null lastLogin is bound as SQL NULL instead of being passed to the converter;
        // otherwise its Long form is bound.
        statement.bindNumberOrNull(start + 4, model.getLastLogin() != null ? dateConverter.getDBValue(model.getLastLogin()) : null);
        statement.bindStringOrNull(start + 5, model.getEmail());
        statement.bindStringOrNull(start + 6, model.getLastName());
        statement.bindStringOrNull(start + 7, model.getFirstName());
        statement.bindStringOrNull(start + 8, model.getRoles());
        // Same null guard for isAccountActivated, whose Integer form goes through
        // bindNumberOrNull.
        statement.bindNumberOrNull(start + 9, model.isAccountActivated() != null ? booleanConverter.getDBValue(model.isAccountActivated()) : null);
    }

    /**
     * Binds the nine SET values in column order, then the id again at 10 for the WHERE of getUpdateStatementQuery().
     * Both ids come from the same model, so the row is matched by its current id.
     */
    @Override
    public final void bindToUpdateStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudUser model) {
        statement.bindStringOrNull(1, model.getId());
        statement.bindStringOrNull(2, model.getAccessToken());
        statement.bindStringOrNull(3, model.getRefreshToken());
        statement.bindNumberOrNull(4, model.getLastLogin() != null ? dateConverter.getDBValue(model.getLastLogin()) : null);
        statement.bindStringOrNull(5, model.getEmail());
        statement.bindStringOrNull(6, model.getLastName());
        statement.bindStringOrNull(7, model.getFirstName());
        statement.bindStringOrNull(8, model.getRoles());
        statement.bindNumberOrNull(9, model.isAccountActivated() != null ? booleanConverter.getDBValue(model.isAccountActivated()) : null);
        statement.bindStringOrNull(10, model.getId());
    }

    @Override
    public final boolean exists(CloudUser model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // Existence is decided by a select on the id clause built in getPrimaryConditionClause().
        return com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf().from(CloudUser.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final Class<CloudUser> getModelClass() {
        return CloudUser.class;
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(CloudUser model) {
        // The key is the id alone, so exists() and the update and delete lookups all depend on
        // model.getId(); two models with the same id address the same row.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(ID.eq(model.getId()));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // lastLogin and isAccountActivated are INTEGER columns because the converters store them
        // as numbers. id is the sole PRIMARY KEY, so a second insert with the same id conflicts
        // with the existing row.
        return "CREATE TABLE IF NOT EXISTS `CloudUser`(`id` TEXT, `accessToken` TEXT, `refreshToken` TEXT, `lastLogin` INTEGER, `email` TEXT, `lastName` TEXT, `firstName` TEXT, `roles` TEXT, `isAccountActivated` INTEGER, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Nine columns and nine placeholders. Adding a column means changing this list,
        // ALL_COLUMN_PROPERTIES, the creation and update queries, both bind methods and
        // loadFromCursor together.
        return "INSERT INTO `CloudUser`(`id`,`accessToken`,`refreshToken`,`lastLogin`,`email`,`lastName`,`firstName`,`roles`,`isAccountActivated`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `CloudUser` SET `id`=?,`accessToken`=?,`refreshToken`=?,`lastLogin`=?,`email`=?,`lastName`=?,`firstName`=?,`roles`=?,`isAccountActivated`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `CloudUser` WHERE `id`=?";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, CloudUser model) {
        // Strings are read by column name, so the order of the cursor's columns and any extra
        // columns don't matter.
        model.setId(cursor.getStringOrDefault("id"));
        model.setAccessToken(cursor.getStringOrDefault("accessToken"));
        model.setRefreshToken(cursor.getStringOrDefault("refreshToken"));
        // A column index of -1 means the cursor has no lastLogin column at all; that case and a
        // SQL NULL both go to the else branch.
        int index_lastLogin = cursor.getColumnIndex("lastLogin");
        if (index_lastLogin != -1 && !cursor.isNull(index_lastLogin)) {
                model.setLastLogin(dateConverter.getModelValue(cursor.getLong(index_lastLogin)));
        } else {
                // Passing null to the converter still sets the field, so a missing or NULL value
                // replaces whatever lastLogin a reused model held before.
                model.setLastLogin(dateConverter.getModelValue(null));
        }
        model.setEmail(cursor.getStringOrDefault("email"));
        model.setLastName(cursor.getStringOrDefault("lastName"));
        model.setFirstName(cursor.getStringOrDefault("firstName"));
        model.setRoles(cursor.getStringOrDefault("roles"));
        // Same check for isAccountActivated: the value is read as an int only when the column is
        // present and not NULL.
        int index_isAccountActivated = cursor.getColumnIndex("isAccountActivated");
        if (index_isAccountActivated != -1 && !cursor.isNull(index_isAccountActivated)) {
                model.setAccountActivated(booleanConverter.getModelValue(cursor.getInt(index_isAccountActivated)));
        } else {
                // As with lastLogin, the absent case still assigns the converter's result for null
                // rather than keeping the old value.
                model.setAccountActivated(booleanConverter.getModelValue(null));
        }
    }

    @Override
    public final CloudUser newInstance() {
        return new CloudUser();
    }

    /**
     * Package-private so the IS_ACCOUNT_ACTIVATED property's getter can reach this instance's
     * converter after looking the adapter up.
     */
    final com.raizlabs.android.dbflow.converter.BooleanConverter getBooleanConverter() {
        return booleanConverter;
    }

    /**
     * Reached in the same way by the LAST_LOGIN property's getter.
     */
    final com.raizlabs.android.dbflow.converter.DateConverter getDateConverter() {
        return dateConverter;
    }
}
