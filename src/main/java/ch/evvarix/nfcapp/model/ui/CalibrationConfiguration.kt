package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidCalibration

/**
 * The calibration dialog (ButtonAction.START_CALIBRATION_DIALOG): the device is forced with
 * parameterForceControl, parameterSampled is read sampleNumber times every continuousReadIntervalMs,
 * and the result written to parameterWritten.
 */
@ValidCalibration
data class CalibrationConfiguration(
    val parameterForceControl: DisplayParameter,
    val forceControlSetValue: String,
    val forceControlResetValue: String,
    val parameterSampled: DisplayParameter?,
    val parameterWritten: DisplayParameter?,
    val parameterWithCheckedLowerLimit: DisplayParameter?,
    val sampleNumber: Int = 10,
    val continuousReadIntervalMs: Int = 500,
    val sections: List<Section> = emptyList(),
)
