package app.mid

/**
 * Error states for the mid activity.
 */
enum class MidErrorState : MidFlowState {
    /** The configuration device was not powered at the initial configuration. */
    ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
    /** The cloud user has no role. */
    ERROR_HAS_NO_ROLE,
    /** The MID lock is set. */
    ERROR_MID_LOCK_SET,
    /** The cloud is not available. */
    ERROR_CLOUD_NOT_AVAILABLE
}
