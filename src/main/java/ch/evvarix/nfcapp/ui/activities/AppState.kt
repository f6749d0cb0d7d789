package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import android.nfc.NfcAdapter
import app.gateway.PeripheralInfo
import ch.evvarix.nfcapp.application.ApplicationPreferences

/**
 * What a device screen reads about the phone and the app's settings: NFC, converter support,
 * the selected converter and debug mode.
 */
class AppState(private val context: Context, private val preferences: ApplicationPreferences) {

    /**
     * NFC counts as available when it is switched on, or when the NFC check is disabled in the
     * settings.
     */
    fun isNfcAvailable(): Boolean =
        preferences.isNfcCheckDisabled || NfcAdapter.getDefaultAdapter(context)?.isEnabled == true

    fun isConverterSupported(): Boolean = preferences.isBluetoothConverterSupported

    fun getSelectedConverter(): PeripheralInfo? = preferences.bluetoothConverter

    fun setSelectedConverter(converter: PeripheralInfo?) {
        preferences.setBluetoothConverter(converter)
    }

    fun isDebugEnabled(): Boolean = preferences.isDebugEnabled
}
