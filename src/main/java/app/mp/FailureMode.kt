package app.mp

/** Mode to define how failures on MP request should be handled. */
enum class FailureMode {
  /**
   * Passed through to sendMpCommand, which decides how each mode is applied.
   */
  FAIL,
  RETURN_ERROR
}
