/*
 * Empty CalibrationStatus implementation that declares no members of its own.
 */
package ch.evvarix.nfcapp.ui.activities

class NoOpCallback() : CalibrationStatus
