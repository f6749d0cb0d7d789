package app.mp;

/**
 * Represents the open/lock state of the tag.
 */
public enum TagLockState {

  /**
   * Tag is open.
   */
  OPEN,

  /**
   * Tag is locked.
   */
  LOCKED,

  /**
   * An existing tag could not reply.
   */
  OFFLINE,

  /**
   * We were not able to get the state of the tag
   */
  UNKNOWN;

  /**
   * @return true if the state is {@link #OPEN}
   */
  public boolean isOpen() {
    return (this == OPEN);
  }

  /**
   * @return true if the state is {@link #OPEN} or {@link #LOCKED}
   */
  public boolean isAccessible() {
    // OFFLINE and UNKNOWN both return false here, so callers treat them alike as not accessible.
    return (this == OPEN || this == LOCKED);
  }
}
