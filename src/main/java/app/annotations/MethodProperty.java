/*
 * Runtime-retained annotation for methods that carries one required property name, so reflection
 * can read it while the app runs.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodProperty {
    String propertyName();
}
