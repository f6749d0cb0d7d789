/*
 * Declares a runtime Bean Validation constraint, checked by DisplayParameterValidator, for types,
 * fields, methods and parameters.
 */
package ch.evvarix.nfcapp.profile.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * parameter is not valid
 */
@Documented
@Constraint(validatedBy = DisplayParameterValidator.class)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidDisplayParameter {
    // Used when the validator reports the default violation; groups and payload keep their empty
    // defaults unless a use site sets them.
    String message() default "parameter is not valid";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
