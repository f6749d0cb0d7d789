/*
 * Runtime exceptions raised while EventBus binds objects, with one subclass per binding rule so
 * the message names the offending methods, field or expected signature.
 */
package eventbus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class BindingException extends RuntimeException {

    public BindingException(String message) {
        super(message);
    }

    /**
     * Wraps a reflective failure, such as the IllegalAccessException from reading a bound field.
     */
    public BindingException(Throwable lastException) {
        super(lastException);
    }

    /**
     * Thrown when one object has more than one MethodFlag late-bind method.
     */
    public static class MultipleLateBindException extends BindingException {
        public MultipleLateBindException(List<Method> annotations) {
            super(String.format("At most one @OnLateBind method is permitted, but there were more: %s.", annotations));
        }
    }

    /**
     * Thrown when a method's property name is "?" but no target property was supplied, as with
     * register(Object).
     */
    public static class MissingPropertyNameException extends BindingException {
        public MissingPropertyNameException(Method method) {
            super(String.format("No property name could be resolved for @OnUpdate(LATE_BINDING_PROPERTY) on method %s.", method));
        }
    }

    /**
     * Thrown when one object has more than one MethodMarker init method.
     */
    public static class MultipleInitException extends BindingException {
        public MultipleInitException(List<Method> annotations) {
            super(String.format("At most one @OnInit method is permitted, but there were more: %s.", annotations));
        }
    }

    public static class BadAnnotationMethodException extends BindingException {
        public BadAnnotationMethodException(String annotation, Method method, String expected) {
            super(String.format("Bad annotation %s. Expected annotated method to be %s; but was %s.", annotation, expected, method));
        }
    }

    public static class BadAnnotationFieldException extends BindingException {
        public BadAnnotationFieldException(String annotation, Field field, String expected) {
            super(String.format("Bad annotation %s. Expected annotated field to be %s; but was %s.", annotation, expected, field));
        }
    }

}
