/*
 * Runtime-retained annotation for fields that carries one required property name, so reflection
 * can read it while the app runs.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldProperty {
    String propertyName();
}
