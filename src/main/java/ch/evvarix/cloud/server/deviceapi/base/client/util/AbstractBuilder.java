/*
 * Base for builders that fill one wrapped object, change it only through modify, and refuse
 * changes once create has handed the object out.
 */
package ch.evvarix.cloud.server.deviceapi.base.client.util;

import java.util.function.Consumer;

public class AbstractBuilder<T> {
    private boolean mutable = true;
    private final T data;

    protected AbstractBuilder(T data) {
        this.data = data;
    }

    protected void assertMutable() {
        if (!mutable) {
            throw new IllegalStateException("This builder is invalid, create() has already been called.");
        }
    }

    public final T create() {
        // Runs before the builder locks, so a subclass hook may still call modify.
        preCreate();
        mutable = false;
        return data;
    }

    protected void preCreate() {
        // no default action
    }

    protected void modify(Consumer<T> consumer) {
        assertMutable();
        consumer.accept(data);
    }

}
