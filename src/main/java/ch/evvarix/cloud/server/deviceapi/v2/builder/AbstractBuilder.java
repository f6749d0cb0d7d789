/*
 * Base for single-use builders that wrap one target object: subclasses change it through modify,
 * and create runs the preCreate hook, then freezes the builder and returns that same object.
 */
package ch.evvarix.cloud.server.deviceapi.v2.builder;

import java.util.function.Consumer;

/**
 * Base class for building classes.
 *
 * @param <T> the type of the object to build
 */
public class AbstractBuilder<T> {
    protected void assertMutable() {
        if (!mutable) {
            throw new IllegalStateException("This builder is invalid, create() has already been called.");
        }
    }

    public final T create() {
        preCreate();
        // Set only after preCreate, so the hook can still call modify; any modify after this
        // throws.
        mutable = false;
        return data;
    }

    protected void modify(Consumer<T> modifier) {
        assertMutable();
        modifier.accept(data);
    }

    protected void preCreate() {
    }

    protected AbstractBuilder(T data) {
        this.data = data;
    }

    private boolean mutable = true;
    private final T data;
}
