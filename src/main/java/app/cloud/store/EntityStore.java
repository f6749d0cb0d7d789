package app.cloud.store;

import R2.o_2;

import X2.f_2;

import ch.evvarix.nfcapp.cloud.impl.CloudConfig;
import ch.evvarix.nfcapp.cloud.impl.CloudConfigTable;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Simple store using DbFlow entities directly as data container and abstracting
 * their persistence mechanism away.
 */
public class EntityStore {

    @SuppressWarnings("unchecked")
    private <T> f_2<T> getEntityStore(final T entity) {
        return (f_2<T>) FlowManager.g(entity.getClass());
    }

    protected void save(final Object entity) {
        getEntityStore(entity).w(entity);
    }

    public CloudConfig findCloudConfig(final String id) {
        return o_2.c().a(CloudConfig.class)
                .v(CloudConfigTable.idProperty.a(id))
                .r();
    }


    public void remove(final CloudConfig cloudConfig) {
        delete(cloudConfig);
    }

    protected void delete(final Object table) {
        getEntityStore(table).N(table);
    }
}
