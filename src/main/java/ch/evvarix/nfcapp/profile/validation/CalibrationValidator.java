/*
 * Checks a calibration configuration as a Bean Validation constraint, and returns false if any
 * rule failed. Each failed rule adds its own formatted message. The force-control parameter must
 * be an editable enum whose set and reset values name existing entries. The lower-limit and
 * sampled parameters must be numbers, and the sampled one read-only. The written parameter must be
 * an editable number with exactly one output device property scaled by 0.1. Every check runs even
 * after an earlier one fails, so a single call reports all problems at once.
 */
package ch.evvarix.nfcapp.profile.validation;

import ch.evvarix.nfcapp.model.ui.CalibrationConfiguration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

class CalibrationValidator implements ConstraintValidator<ValidCalibration, CalibrationConfiguration> {

    /**
     * Tolerance for comparing the output factor with DOUBLE_0_1: a factor of 0.1005 differs by
     * 0.0005 and passes, while 0.102 differs by 0.002 and fails.
     */
    public static final double DOUBLE_0_001 = 0.001;
    public static final double DOUBLE_0_1 = 0.1;
    public static final int MIN_READ_INTERVAL = 100;

    /**
     * Per-call state shared with addViolation; isValid sets both before any check runs, so
     * addViolation only works when reached from inside isValid.
     */
    private ConstraintValidatorContext context;
    private boolean isValid;

    @Override
    public void initialize(final ValidCalibration constraintAnnotation) {
    }

    @Override
    public boolean isValid(final CalibrationConfiguration value, final ConstraintValidatorContext context) {
        this.context = context;
        // Without this, the annotation's default message would be reported alongside the specific
        // messages added below.
        this.context.disableDefaultConstraintViolation();
        isValid = true;

        if (value.getParameterForceControl().getDisplayType() != DisplayParameter.DisplayType.ENUM) {
            addViolation("parameterForceControl must be of displayType ENUM.", value.getForceControlSetValue());
        }

        if (!value.getParameterForceControl().getEnumValueWithName(value.getForceControlSetValue()).isPresent()) {
            addViolation("forceControlSetValue %s for parameter ForceControl is unknown.", value.getForceControlSetValue());
        }

        if (!value.getParameterForceControl().getEnumValueWithName(value.getForceControlResetValue()).isPresent()) {
            addViolation("forceControlResetValue %s for parameter ForceControl is unknown.", value.getForceControlResetValue());
        }

        if (value.getParameterForceControl().getEditable() == DisplayParameter.Editability.NO) {
            addViolation("parameterForceControl must be editable.");
        }

        if (value.getParameterWithCheckedLowerLimit() == null || value.getParameterWithCheckedLowerLimit().getDisplayType() != DisplayParameter.DisplayType.NUMBER) {
            addViolation("For parameterWithCheckedLowerLimit an existing, number displayParameter needs to be specified, in order to be able to check lower limit of dpActual before staring calibration. The lower limit is specified as minValue of parameterDpActualCalculated.");
        }

        if (value.getParameterSampled() == null || value.getParameterSampled().getDisplayType() != DisplayParameter.DisplayType.NUMBER) {
            addViolation("For parameterSampled an existing displayParameter needs to be specified.");
        }

        // Guarded apart from the previous check, so a missing sampled parameter yields only the
        // missing-parameter message instead of a NullPointerException here.
        if (value.getParameterSampled() != null && value.getParameterSampled().getEditable() != DisplayParameter.Editability.NO) {
            addViolation("parameterSampled must not be editable.");
        }

        if (value.getParameterWritten() == null || value.getParameterWritten().getDisplayType() != DisplayParameter.DisplayType.NUMBER) {
            addViolation("For parameterWritten an existing, writeable number displayParameter needs to be specified.");
        }

        if (value.getParameterWritten() != null && value.getParameterWritten().getOutputDeviceProperties().size() != 1) {
            addViolation("DisplayParameter %s does not have exactlty one outputDeviceProperty.", value.getParameterWritten().getName());
        }

        if (value.getParameterWritten() != null && value.getParameterWritten().getEditable() == DisplayParameter.Editability.NO) {
            addViolation("parameterWritten must be editable.");
        }

        // Only the first output property's factor is compared; the isEmpty guard keeps
        // iterator().next() from throwing when the size check above has already reported zero
        // properties.
        if (value.getParameterWritten() != null && !value.getParameterWritten().getOutputDeviceProperties().isEmpty()
                && Math.abs(value.getParameterWritten().getOutputDeviceProperties().iterator().next().getFactor().doubleValue() - DOUBLE_0_1) > DOUBLE_0_001) {
            addViolation("OutputProperty %s of displayParameter %s is not scaled correctly (0.1).",
                    value.getParameterWritten().getOutputDeviceProperties().iterator().next().getName(), value.getParameterWritten().getName());
        }

        return isValid;
    }

    /**
     * Clears the result flag, fills the %s placeholders through String.format and registers the
     * text as a violation template; params without a matching placeholder are ignored by
     * String.format.
     */
    private void addViolation(String message, Object... params) {
        isValid = false;
        message = String.format(message, params);
        context.buildConstraintViolationWithTemplate(message).addConstraintViolation();
    }

}
