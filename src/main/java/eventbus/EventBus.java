/*
 * Registers objects whose annotated methods receive PropertyEvents, and dispatches posted events
 * to them one at a time. register or registerWithProperty scans the object and recurses into its
 * FieldProperty fields. It records MethodProperty methods as update subscribers and a single
 * MethodMarker method as the init subscriber, and calls a MethodFlag method when late binding is
 * needed. initialize calls the init methods with the bus. post queues an event and, unless a drain
 * is already running, delivers it and any events posted meanwhile in FIFO order. Subscribers live
 * in hash sets, so duplicates collapse and call order is unspecified.
 */
package eventbus;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import app.annotations.FieldProperty;
import app.annotations.MethodFlag;
import app.annotations.MethodMarker;
import app.annotations.MethodProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The {@link EventBus} is a simple mechanism to propagate certain events across a bunch of event listeners.
 *
 */
public class EventBus {

    /**
     * register passes this null property, so a late-binding "?" method then fails with
     * MissingPropertyNameException, while methods with their own names bind normally.
     */
    private static final String defaultProperty = null;
    /**
     * Holds the event being dispatched at its head, plus any events posted during that dispatch.
     */
    private final LinkedList<PropertyEvent> eventQueue = new LinkedList<>();
    /**
     * Membership uses target equals, property name and method, so registering the same object
     * twice adds nothing.
     */
    private final Set<UpdateSubscriber> updateSubscribers = new HashSet<>();
    private final Set<InitSubscriber> initSubscribers = new HashSet<>();
    /**
     * Set only by initialize and never reset, not even by clear.
     */
    private boolean initialized;

    /**
     * Creates a new {@link EventBus}.
     */
    protected EventBus() {
    }

    /**
     * Registers an {@code observable} with a {@code targetProperty}.
     *
     * @param toBind         the bind target.
     * @param targetProperty the property name in order to bind to the targets' properties
     * @return self reference
     */
    private EventBus bindObject(final Object toBind, String targetProperty) {
        // Update targets are registered first, which may invoke the late-bind method, before the
        // object's init method is recorded.
        registerUpdateTargets(toBind, targetProperty);
        registerInitTargets(toBind);
        return this;
    }

    public static EventBus create() {
        return new EventBus();
    }

    private void drainQueue() {
        while (!eventQueue.isEmpty()) {
            // The event stays at the head while subscribers run, so a nested post sees a size
            // above one and only enqueues. For example, posting B while A is dispatched gives the
            // queue A,B; A is then removed and the loop delivers B.
            PropertyEvent update = eventQueue.peekFirst();
            for (UpdateSubscriber subscriber : updateSubscribers) {
                subscriber.dispatch(update);
            }
            eventQueue.removeFirst();
        }
    }

    private void registerInitTargets(final Object toBind) {
        final List<Method> annotations = AnnotationScanner.findAnnotatedMethods(toBind, MethodMarker.class);
        if (annotations.isEmpty()) {
            return;
        } else if (annotations.size() > 1) {
            throw new BindingException.MultipleInitException(annotations);
        }

        // Only recorded here; it runs when initialize is called.
        final Method method = annotations.get(0);
        initSubscribers.add(new InitSubscriber(toBind, method));
    }

    private void registerUpdateTargets(final Object toBind, String targetProperty) {
        boolean hasLateBound = false;

        // FieldProperty fields declared on the object's class are bound first; each field value is
        // registered with the annotation's property name as its target property.
        for (Field field : AnnotationScanner.findBindFields(toBind)) {
            bindField(toBind, field);
        }

        for (final Method method : AnnotationScanner.findAnnotatedMethods(toBind, MethodProperty.class)) {
            UpdateSubscriber subscriber = new UpdateSubscriber(toBind, method, targetProperty);

            // Late binding is needed if any method uses the "?" property name; the MethodFlag
            // method is then called once for this object, after all its subscribers are added.
            hasLateBound |= UpdateSubscriber.hasLateBinding(subscriber);
            updateSubscribers.add(subscriber);
        }

        if (hasLateBound) {
            invokeLateBind(toBind, targetProperty);
        }
    }

    private void bindField(final Object context, Field field) {
        try {
            final FieldProperty annotation = field.getAnnotation(FieldProperty.class);
            final String property = annotation.propertyName();
            // The field value is read once, at registration.
            final Object v = field.get(context);
            registerUpdateTargets(v, property);
            registerInitTargets(v);
        } catch (IllegalAccessException ex) {
            throw new BindingException(ex);
        }
    }

    private void invokeLateBind(Object context, String targetProperty) {
        final List<Method> annotations = AnnotationScanner.findAnnotatedMethods(context, MethodFlag.class);
        if (annotations.isEmpty()) {
            return;
        } else if (annotations.size() > 1) {
            throw new BindingException.MultipleLateBindException(annotations);
        }

        final Method method = annotations.get(0);
        AnnotationScanner.validateOnLateBind(method);
        // Called with this bus and the target property, which is non-null here because a
        // late-binding subscriber can only be created with one.
        new MethodTarget(context).invokeMethod(method, this, targetProperty);
    }

    /**
     * Registers an {@code observable} with a {@code targetProperty}.
     *
     * @param toBind the bind target.
     * @return self reference
     */
    public EventBus register(Object toBind) {
        Preconditions.checkNotNull(toBind);

        return bindObject(toBind, defaultProperty);
    }

    /**
     * Registers an {@code observable} with a {@code targetProperty}.
     *
     * @param toBind         the bind target.
     * @param targetProperty the property name in order to bind to the targets' properties
     * @return self reference
     */
    public EventBus registerWithProperty(Object toBind, final String targetProperty) {
        Preconditions.checkNotNull(toBind);
        Preconditions.checkNotNull(targetProperty);

        return bindObject(toBind, targetProperty);
    }

    /**
     * Initializes all objects registered with an {@code @OnInit} initializer method.
     */
    public void initialize() {
        // Iterates a HashSet, so init methods run in no defined order; calling initialize again
        // invokes them again.
        for (InitSubscriber subscriber : initSubscribers) {
            subscriber.invoke(this);
        }

        initialized = true;
    }

    /**
     * Indicator if the {@code EventBus} has been initialized.
     *
     * @return indicator, indicating if the {@link #initialize()} method has been called on the event bus.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Clears all subscribers.
     */
    public void clear() {
        // Leaves the event queue and the initialized flag untouched.
        initSubscribers.clear();
        updateSubscribers.clear();
    }

    /**
     * Post a new event.
     *
     * @param update the event.
     */
    public void post(PropertyEvent update) {
        Preconditions.checkNotNull(update);
        eventQueue.addLast(update);
        if (eventQueue.size() > 1) {
            // A drain is already in progress and will eventually empty the queue.
            return;
        }
        // A subscriber that throws ends the drain; the queue is emptied so later posts dispatch.
        try {
            drainQueue();
        } finally {
            eventQueue.clear();
        }
    }


    /**
     * Binds one MethodProperty method to its object and the property name it listens for.
     */
    private static class UpdateSubscriber extends MethodTarget {

        private final Method method;
        private final String propertyName;
        private final boolean lateBinding;

        UpdateSubscriber(Object target, Method method, String targetProperty) {
            super(target);

            AnnotationScanner.validateOnUpdate(method);
            this.method = method;
            this.propertyName = resolvePropertyName(method, targetProperty);
            this.lateBinding = isLateBindingMethod(method);
        }

        static boolean hasLateBinding(UpdateSubscriber subscriber) {
            return subscriber.lateBinding;
        }

        /**
         * A named annotation wins over the target property, which only "?" uses: "?" registered
         * with "speed" listens to "speed". A resulting null throws MissingPropertyNameException.
         */
        private String resolvePropertyName(Method method, String targetProperty) {
            String propertyName = method.getAnnotation(MethodProperty.class).propertyName();
            if (!isLateBindingMethod(method)) {
                targetProperty = propertyName;
            }

            if (targetProperty == null) {
                throw new BindingException.MissingPropertyNameException(method);
            }

            return targetProperty;
        }

        private boolean isLateBindingMethod(Method method) {
            final String propertyName = method.getAnnotation(MethodProperty.class).propertyName();
            return "?".equals(propertyName);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof UpdateSubscriber)) {
                return false;
            }

            UpdateSubscriber other = (UpdateSubscriber) obj;

            return super.equals(other) && Objects.equal(propertyName, other.propertyName) &&
                    Objects.equal(method, other.method);
        }

        boolean dispatch(final PropertyEvent evt) {
            final Object o = evt.getSource();
            // validateOnUpdate ensured exactly one parameter, of type PropertyEvent or a subclass.
            final Class<?> parameterType = method.getParameterTypes()[0];

            // Events whose source is this subscriber's own object (by identity) are skipped.
            // Otherwise the name must be equal or the subscriber's name must be "*", and the event
            // class must fit the parameter, so a StatusEvent parameter ignores ValueChangeEvents
            // of the same name.
            final boolean result = !isTarget(o) && evt.matches(propertyName, parameterType);
            if (result) {
                invokeMethod(method, evt);
            }

            return result;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(super.hashCode(), propertyName, method);
        }

        @Override
        public String toString() {
            return String.format("@OnUpdate(%s)[%s.%s]", propertyName, method.getDeclaringClass().getSimpleName(), method.getName());
        }

    }


    private static class MethodTarget {

        private final Object target;

        protected MethodTarget(Object target) {
            this.target = target;
        }

        /**
         * Exceptions thrown inside the target method arrive as InvocationTargetException and are
         * wrapped in RuntimeException; runtime exceptions from invoke itself pass through.
         */
        protected Object invokeMethod(Method method, Object... parameters) {
            try {
                method.setAccessible(true);
                return method.invoke(target, parameters);
            } catch (RuntimeException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * Identity check, whereas equals and hashCode rely on the target's own equals.
         */
        protected boolean isTarget(Object obj) {
            return target == obj;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof MethodTarget)) {
                return false;
            }

            MethodTarget other = (MethodTarget) obj;
            return target.equals(other.target);
        }

        @Override
        public int hashCode() {
            return target.hashCode();
        }
    }


    private static class InitSubscriber extends MethodTarget {

        private final Method method;

        /**
         * validateOnInit requires a single parameter of type EventBus or a subclass.
         */
        InitSubscriber(Object target, Method method) {
            super(target);

            AnnotationScanner.validateOnInit(method);

            this.method = method;
        }

        boolean invoke(EventBus bus) {
            invokeMethod(method, bus);
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof InitSubscriber)) {
                return false;
            }

            InitSubscriber other = (InitSubscriber) obj;

            return super.equals(other) && Objects.equal(method, other.method);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(super.hashCode(), method);
        }

        @Override
        public String toString() {
            return String.format("@OnInit[%s.%s]", method.getDeclaringClass().getSimpleName(), method.getName());
        }

    }

}
