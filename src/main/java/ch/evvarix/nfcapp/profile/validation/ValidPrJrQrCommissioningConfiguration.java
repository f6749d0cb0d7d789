/*
 * Runtime Bean Validation constraint checked by PrJrQrCommissioningConfigurationValidator; it can
 * be put on a type, field, method or parameter.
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
 * PR/JR/QR commissioning configuration is not valid
 */
@Documented
@Constraint(validatedBy = PrJrQrCommissioningConfigurationValidator.class)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidPrJrQrCommissioningConfiguration {
    // Default violation text, used unless the validator disables it and supplies its own messages;
    // groups and payload default to empty.
    String message() default "PR/JR/QR commissioning configuration is not valid";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
