package app.display

/**
 * How a property value set on a configuration affects its dirty flag: a value read from the
 * device clears it, a value changed by the user marks the property to be written.
 */
enum class ChangeSetFlag {
    SET_DIRTY_FLAG_IF_CHANGED,
    CLEAR_DIRTY_FLAG_IF_SET
}
