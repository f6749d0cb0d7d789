package app.mid

/**
 *  Enum for  MID report authorization.
 *
 * @see MidController.resolveAfterCheck
 */
enum class MidAuthorization {
    /** definitely authorized */
    YES,
    /** authorized or probably authorized */
    YES_OR_PROBABLY_YES,
    /** definitely unauthorized */
    NO,
    /** unknown, e.g. without internet connection */
    UNKNOWN
}
