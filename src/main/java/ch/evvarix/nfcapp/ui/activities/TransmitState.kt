/*
 * States of the transmit screen with classification derived from membership: isError from the
 * "ERROR" name prefix, isRunning and isFinished from two EnumSets, isPaused only for SUCCESS.
 * isBusy combines paused, running and error, but excludes CONVERTER_UPDATE, which belongs to both
 * sets. isWaitingForUser is false for every state.
 */
package ch.evvarix.nfcapp.ui.activities

import java.util.EnumSet

enum class TransmitState : ActivityState {
    READY,
    NFC_TAG_CONNECTED,

    CONVERTER_OFF,
    CONVERTER_POWER_SAVING,
    CONVERTER_UPDATE,

    WRITING,
    READING,

    ERROR_WRITE_FAILED,
    ERROR_WRITE_WRONG_POWER_STATE,
    ERROR_VALUES_NOT_SET,
    ERROR_TRY_AGAIN,
    ERROR_POWER_ON,
    ERROR_PROFILE_MISMATCH,
    ERROR_UNSUPPORTED_TAG,
    ERROR_EEPROM_UNINITIALIZED,
    ERROR_WRONG_DEVICE,
    ERROR_WRONG_TYPE,
    ERROR_OTHER,

    SUCCESS,

    ERROR_WRONG_POWER_STATE,
    ERROR_NOT_NEW_DEVICE;

    override fun isPaused(): Boolean {
        return this == SUCCESS
    }

    override fun isBusy(): Boolean {
        // WRITING is running and busy, ERROR_OTHER is busy as an error, SUCCESS is busy as paused,
        // CONVERTER_UPDATE is running but not busy, and READY is not busy.
        return (isPaused()
                || isRunning || isError()) && this != CONVERTER_UPDATE
    }

    override fun isWaitingForUser(): Boolean {
        return false
    }

    override fun isError(): Boolean {
        // A constant counts as an error exactly when its name starts with "ERROR", so renaming one
        // changes its classification.
        return name.startsWith("ERROR")
    }

    override fun isFinished(): Boolean {
        // True only for the three converter states; SUCCESS gives false.
        return converterStates.contains(this)
    }

    override fun isRunning(): Boolean = busyStates.contains(this)

    companion object {
        private val busyStates = EnumSet.of(READING, WRITING, CONVERTER_UPDATE)
        private val converterStates = EnumSet.of(CONVERTER_OFF, CONVERTER_POWER_SAVING, CONVERTER_UPDATE)
    }
}
