package ch.evvarix.nfcapp.ui.activities

/**
 * The calibration and several controllers name the screen state CalibrationStatus; it is
 * [ActivityState] (the same flags, each false unless the state says otherwise).
 */
typealias CalibrationStatus = ActivityState
