package eventbus;

import com.google.common.base.Preconditions;

import java.util.EventObject;

/**
 * Base class for all events to be processed by a central {@link EventBus}.
 *
 */
public class PropertyEvent extends EventObject {

    private final String propertyName;

    protected PropertyEvent(Object source, String propertyName) {
        super(source);
        // Must be non-null because matches calls equals on it.
        Preconditions.checkNotNull(propertyName);
        this.propertyName = propertyName;
    }

    /**
     * Property name.
     *
     * @return String property name (where a property is a method or field)
     */
    public String getPropertyName() {
        return propertyName;
    }

    public boolean matches(String targetProperty, Class<?> parameterType) {
        // A subscriber property of "*" matches every name. The parameter type must also accept
        // this runtime class, so a StatusEvent parameter never receives a ValueChangeEvent.
        final boolean propertyMatches = propertyName.equals(targetProperty) || "*".equals(targetProperty);
        final boolean typeMatches = parameterType.isAssignableFrom(getClass());

        return propertyMatches && typeMatches;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[property=" + getPropertyName() + "]";
    }
}
