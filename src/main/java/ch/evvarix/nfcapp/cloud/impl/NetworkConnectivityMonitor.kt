/*
 * Tracks whether some network with internet capability is up and announces changes on the event
 * bus. initialize registers a callback whose onAvailable and onLost hooks feed onNetworkChanged,
 * which works out the new state and passes it to updateConnectionState; that method stores the
 * flag read by isReady and posts a NetworkAvailableEvent only when the flag flips.
 */
package ch.evvarix.nfcapp.cloud.impl

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.squareup.otto.Bus as AppEventBus
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent

class NetworkConnectivityMonitor(
    private val connectivityManager: ConnectivityManager,
    private val eventBus: AppEventBus,
) :
    CloudInitializer {

    /**
     * Starts false, so isReady is false before initialize and the first onAvailable posts true.
     */
    private var connected: Boolean = false

    private fun updateConnectionState(isConnected: Boolean) {
        val oldValue = connected
        connected = isConnected
        AppLog.get().log("isConnected==$isConnected")

        // Repeated equal states post nothing, so two onAvailable calls in a row give one event.
        if (isConnected != oldValue) {
            AppLog.get().log("Posting NetworkAvailableEvent")
            eventBus.post(NetworkAvailableEvent(isConnected))
        }
    }

    private fun registerNetworkCallback() {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            // network is available for use
            override fun onAvailable(network: Network) {
                AppLog.get().log("Connected to network $network")
                onNetworkChanged(network, true)
            }

            // lost network connection
            override fun onLost(network: Network) {
                AppLog.get().log("Lost connection to network $network")
                onNetworkChanged(network, false)
            }
        }

        connectivityManager.registerNetworkCallback(request, networkCallback)
    }

    override fun initialize(context: Context) {
        registerNetworkCallback()
    }

    override fun isReady(): Boolean {
        return connected;
    }

    /**
     * A gained network counts as connected at once; a lost one leads to a check of the active
     * network instead.
     */
    fun onNetworkChanged(network: Network, isNetworkAvailable: Boolean) {
        if (isNetworkAvailable) {
            updateConnectionState(true)
            return
        }

        // After losing a network, stay connected only if another active network has internet
        val activeNetwork: Network? = connectivityManager.activeNetwork
        var hasInternet = false

        // A missing active network, or one equal to the lost network, leaves hasInternet false, as
        // do null capabilities.
        if (activeNetwork != null && activeNetwork != network) {
            val nc = connectivityManager.getNetworkCapabilities(activeNetwork)
            hasInternet = nc?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }

        if (activeNetwork != null && activeNetwork != network) {
            AppLog.get().log("Active network $activeNetwork: hasCapability(NET_CAPABILITY_INTERNET)==$hasInternet")
        }

        updateConnectionState(hasInternet)
    }
}
