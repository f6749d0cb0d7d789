package status;

/**
 * Status shown in the app bar and posted on the bus: whether the configuration still has to be
 * written, the cloud sync state, and the logout notice.
 */
public enum WriteStatus {
	WRITE_DONE,
	WRITE_REQUIRED,
	LOG_OUT,
	RELOAD_FROM_DATABASE,
	SYNCING,
	SYNC_ERROR,
	SYNC_SUCCESS
}
