package eventbus;

import app.annotations.FieldProperty;
import app.annotations.MethodFlag;
import app.annotations.MethodMarker;
import app.annotations.MethodProperty;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates introspection logic for the {@link EventBus}.
 *
 */
final class AnnotationScanner {

    /**
     * Validates the field on requiring the {@code final} modifier.
     */
    private static boolean requireFinal(Field field) {
        if (!Modifier.isFinal(field.getModifiers())) {
            throw new BindingException.BadAnnotationFieldException("@Bind", field, "final");
        }
        return true;
    }

    /**
     * Validates the annotated {@code @OnInit} method.
     */
    public static boolean validateOnInit(Method method) {
        if (method.getAnnotation(MethodMarker.class) == null) {
            throw new IllegalArgumentException("Method must be annotated with @OnInit");
        }

        if (!parametersMatch(method.getParameterTypes(), EventBus.class)) {
            throw new BindingException.BadAnnotationMethodException("@OnInit", method, "public void <methodName>(Binding)");
        }

        return true;
    }

    /**
     * Validates the annotated {@code @OnLateBind} method.
     */
    public static boolean validateOnLateBind(Method method) {
        if (method.getAnnotation(MethodFlag.class) == null) {
            throw new IllegalArgumentException("Method must be annotated with @OnLateBind");
        }

        if (!parametersMatch(method.getParameterTypes(), EventBus.class, String.class)) {
            throw new BindingException.BadAnnotationMethodException("@OnLateBind", method, "public void <methodName>(Binding,String)");
        }

        return true;
    }

    /**
     * Validates the annotated {@code @OnUpdate} method.
     */
    public static boolean validateOnUpdate(Method method) {
        if (method.getAnnotation(MethodProperty.class) == null) {
            throw new IllegalArgumentException("Method must be annotated with @OnUpdate");
        }

        if (!parametersMatch(method.getParameterTypes(), PropertyEvent.class)) {
            throw new BindingException.BadAnnotationMethodException("@OnUpdate", method, "public void <methodName>(<? extends Update>)");
        }

        return true;
    }

    /**
     * Finds all annotated methods for the given runtime class and annotation
     * type.
     *
     * @param object     the annotated object
     * @param annotation the annotation type
     * @return a list of methods with the provided annotation
     */
    public static List<Method> findAnnotatedMethods(Object object, Class<? extends Annotation> annotation) {
        List<Method> methods = new ArrayList<Method>();

        // The chain starts at the runtime class, so subclass methods are collected first. A
        // superclass method with the same name and parameter types is then skipped, private ones
        // included.
        for (Class<?> clazz : superclassChain(object.getClass())) {
            for (Method method : clazz.getDeclaredMethods()) {
                Annotation methodAnnotation = method.getAnnotation(annotation);
                if (methodAnnotation != null && !isOverridden(method, methods)) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    /**
     * Finds a field with the {@code @Bind} annotation.
     *
     * @param object the annotated object
     * @return a list of all fields with the {@code @Bind} annotation
     */
    public static List<Field> findBindFields(Object object) {
        List<Field> bindings = new ArrayList<Field>();

        // Only the object's own class is scanned, so annotated fields declared in superclasses are
        // not found.
        for (Field field : object.getClass().getDeclaredFields()) {
            Annotation bindingAnnotation = field.getAnnotation(FieldProperty.class);
            // requireFinal throws rather than returning false, so one non-final annotated field
            // fails the whole scan.
            if (bindingAnnotation != null && requireFinal(field)) {
                // Made accessible so that private fields can be read later by bindField.
                field.setAccessible(true);
                bindings.add(field);
            }
        }
        return bindings;
    }

    /**
     * Gets the superclass chain, starting with the class itself.
     */
    private static List<Class<?>> superclassChain(Class<?> clazz) {
        List<Class<?>> superclasses = new ArrayList<Class<?>>();

        // The walk stops after java.lang.Object, whose superclass is null. Interfaces are not
        // included.
        while (clazz != null) {
            superclasses.add(clazz);
            clazz = clazz.getSuperclass();
        }
        return superclasses;
    }

    /**
     * Determines if the method's signature matches the other method.
     */
    private static boolean sameSignature(Method a, Method b) {
        // Return type and declaring class are ignored; only the name and the exact parameter types
        // count.
        if (!b.getName().equals(a.getName())) {
            return false;
        }

        if (b.getParameterTypes().length != a.getParameterTypes().length) {
            return false;
        }

        for (int i = 0; i < b.getParameterTypes().length; ++i) {
            if (!b.getParameterTypes()[i].equals(a.getParameterTypes()[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determines if the method is overridden by any of the methods in the
     * provided method list.
     */
    private static boolean isOverridden(Method a, List<Method> methods) {
        for (Method b : methods) {
            if (sameSignature(a, b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the parameters of a method equal the expected types.
     */
    private static boolean parametersMatch(Class<?>[] actual, Class<?>... expected) {
        if (actual.length != expected.length) {
            return false;
        }

        for (int a = 0; a < actual.length; ++a) {
            // Each parameter must be the expected type or a subtype of it. For example, an
            // @OnUpdate method may take StatusEvent, since it extends PropertyEvent.
            if (!expected[a].isAssignableFrom(actual[a])) {
                return false;
            }
        }

        return true;
    }

}
