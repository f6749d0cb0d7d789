/*
 * Base for job settings shared by concrete job configurations: an auto-cancel date and two
 * optional flags. Subclasses are built through the generic Builder, whose setters change the
 * wrapped instance via the inherited modify and return the builder for chaining.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import ch.evvarix.cloud.server.deviceapi.base.client.util.AbstractBuilder;

import java.time.Instant;
import java.util.Date;

public abstract class JobConfigurationV3 {

    protected Date autoCancelAfter;
    /**
     * Null means unset; isCancelable then reports true.
     */
    protected Boolean cancelable;
    /**
     * Null means unset; isMergeable then reports false.
     */
    protected Boolean mergeable;

    public Date getAutoCancelAfter() {
        return autoCancelAfter;
    }

    /**
     * Example: a configuration built without setCancelable has cancelable null, so this returns
     * true.
     */
    public boolean isCancelable() {
        return cancelable == null ? true : cancelable;
    }

    public boolean isMergeable() {
        return mergeable == null ? false : mergeable;
    }
    
    public static class Builder<T extends JobConfigurationV3> extends AbstractBuilder<T> {
        
        public Builder(T value) {
            super(value);
        }
        
        /**
         * Date.from throws NullPointerException for a null instant.
         */
        public Builder<T> setAutoCancelAfter(Instant instant) {
            modify(v -> {
                v.autoCancelAfter = Date.from(instant);
            });
            
            return this;
        }
        
        public Builder<T> setCancelable(boolean cancelable) {
            modify(v -> {
                v.cancelable = cancelable;
            });
            
            return this;
        }
        
        public Builder<T> setMergeable(boolean mergeable) {
            modify(v -> {
                v.mergeable = mergeable;
            });
            
            return this;
        }

    }
    
}
