package app.reset

/** What the reset-and-restart screen does to the device (the intent's "restartAndResetAction"). */
enum class ResetMode {
    /** Sets the device's configuration back to its defaults. */
    RESET,
    /** Restarts the device. */
    RESTART
}
