package ch.evvarix.nfcapp.cloud

/**
 * Event telling whether the network is connected.
 */
data class NetworkAvailableEvent(val isConnected: Boolean)
