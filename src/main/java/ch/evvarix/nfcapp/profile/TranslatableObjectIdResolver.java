/*
 * Resolves Jackson object-id references to TranslatedString values, pre-seeded with the display
 * name of every Unit. Each deserialization gets a fresh resolver from newForDeserialization.
 * Profiles that bind one of those names fail, and references to unknown names throw instead of
 * resolving to null.
 */
package ch.evvarix.nfcapp.profile;

import androidx.annotation.Keep;

import ch.evvarix.nfcapp.model.ui.TranslatedString;

import com.fasterxml.jackson.annotation.ObjectIdGenerator;
import com.fasterxml.jackson.annotation.ObjectIdResolver;
import com.fasterxml.jackson.annotation.SimpleObjectIdResolver;
import com.fasterxml.jackson.databind.deser.impl.PropertyBasedObjectIdGenerator;

import java.util.HashSet;
import java.util.Set;

public final class TranslatableObjectIdResolver extends SimpleObjectIdResolver {

    private final Set<ObjectIdGenerator.IdKey> predefinedKeys = new HashSet<>();

    /**
     * Instances built here start empty; only those from newForDeserialization hold the unit names.
     */
    @Keep
    private TranslatableObjectIdResolver() {
    }

    // binds the display names of all units so UI profiles can reference but not redefine them
    private void registerDisplayUnits() {
        for (Unit unit : Unit.values()) {
            TranslatedString displayName = unit.getDisplayName();
            // The key's generator, scope and name must equal those of a profile reference, since
            // IdKey equality compares all three.
            ObjectIdGenerator.IdKey key = new ObjectIdGenerator.IdKey(PropertyBasedObjectIdGenerator.class,
                    TranslatedString.class, displayName.getName());
            bindItem(key, displayName);
            // Added after binding, because adding first would make bindItem reject this entry.
            predefinedKeys.add(key);
        }
    }

    @Override
    public void bindItem(ObjectIdGenerator.IdKey id, Object pojo) {
        if (predefinedKeys.contains(id)) {
            throw new IllegalStateException(String.format("'%s' is a predefined name for display units and must not be defined in UI profiles", id.key));
        }

        super.bindItem(id, pojo);
    }

    @Override
    public ObjectIdResolver newForDeserialization(Object context) {
        // A new instance per context keeps one profile's bindings out of the next.
        TranslatableObjectIdResolver resolver = new TranslatableObjectIdResolver();

        resolver.registerDisplayUnits();

        return resolver;
    }

    @Override
    public Object resolveId(ObjectIdGenerator.IdKey id) {
        Object result = super.resolveId(id);

        // The parent returns null for an unbound id.
        if (result == null) {
            throw new IllegalStateException(String.format("TranslatedString with name '%s' is not defined.", id.key));
        }

        return result;
    }
}
