/*
 * Saves, finds and deletes DbFlow entities. save and delete choose the model adapter from the
 * entity's runtime class, and findCloudConfig runs a select on CloudConfig by id.
 */
package app.cloud.store;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import ch.evvarix.nfcapp.cloud.impl.CloudConfig;
import ch.evvarix.nfcapp.cloud.impl.CloudConfigTable;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Simple store using DbFlow entities directly as data container and abstracting
 * their persistence mechanism away.
 */
public class EntityStore {

    /**
     * The unchecked cast holds because the adapter is looked up by the entity's own class. A null
     * entity fails at getClass.
     */
    @SuppressWarnings("unchecked")
    private <T> ModelAdapter<T> getEntityStore(final T entity) {
        return (ModelAdapter<T>) FlowManager.getModelAdapter(entity.getClass());
    }

    public void save(final Object entity) {
        getEntityStore(entity).save(entity);
    }

    public CloudConfig findCloudConfig(final String id) {
        // querySingle yields at most one CloudConfig, and gives null when no row has that id.
        return SQLite.select().from(CloudConfig.class)
                .where(CloudConfigTable.idProperty.eq(id))
                .querySingle();
    }


    public void remove(final CloudConfig cloudConfig) {
        delete(cloudConfig);
    }

    protected void delete(final Object table) {
        getEntityStore(table).delete(table);
    }
}
