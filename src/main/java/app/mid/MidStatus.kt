package app.mid

/**
 *  Enum for MID reporting states.
 *
 * @see MidModel.midState
 */
enum class MidStatus {
    /** Non MID device */
    NON_MID,
    /** MID device */
    MID
}
