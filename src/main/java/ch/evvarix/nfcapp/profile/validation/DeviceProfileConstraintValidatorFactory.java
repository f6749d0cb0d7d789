/*
 * Supplies Bean Validation with validator instances. The two profile validators are built here
 * with the property-name source or device profile passed to the constructor, and every other
 * validator class falls back to Hibernate Validator's default factory.
 */
package ch.evvarix.nfcapp.profile.validation;

import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.ProfilePropertyNames;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorFactory;

import org.hibernate.validator.internal.engine.constraintvalidation.ConstraintValidatorFactoryImpl;

public class DeviceProfileConstraintValidatorFactory implements ConstraintValidatorFactory {

    private final ConstraintValidatorFactoryImpl delegate;
    private final DeviceProfile deviceProfile;
    private final ProfilePropertyNames profileSource;

    public DeviceProfileConstraintValidatorFactory(final DeviceProfile deviceProfile, ProfilePropertyNames profileSource) {
        this.deviceProfile = deviceProfile;
        this.profileSource = profileSource;
        this.delegate = new ConstraintValidatorFactoryImpl();
    }

    /**
     * Compares exact classes, so a subclass of either validator goes to the delegate; each
     * matching call returns a new instance, and the unchecked casts hold because key is that very
     * class.
     */
    @Override
    public <T extends ConstraintValidator<?, ?>> T getInstance(final Class<T> key) {

        if (key == DeviceProfileValidator.class) {
            return (T) new DeviceProfileValidator(profileSource);
        }

        if (key == DevicePropertyValidator.class) {
            return (T) new DevicePropertyValidator(deviceProfile);
        }

        return delegate.getInstance(key);
    }

    /**
     * Nothing to release, since instances are neither pooled nor tracked here.
     */
    @Override
    public void releaseInstance(final ConstraintValidator<?, ?> instance) {
    }
}
