/*
 * Checks the phone's NFC adapter and, when NFC is missing or switched off, shows a dialog whose
 * cancel paths finish the activity. For disabled NFC, the dialog can also open the system NFC
 * settings. When Bluetooth is on and connection-settings info was supplied, an extra button runs
 * that info's action. The last dialog shown is kept, so a repeated call does not stack a second
 * one while it is still showing.
 */
package app.connection

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import ch.evvarix.nfcapp.evvarix_devices.R
import ch.ergon.android.util.isRunningOnEmulator

class NfcAvailabilityDialog (private val activity: Activity, private val openConnectionSettingsInfo: OpenConnectionSettingsInfo?) {
	private var dialog: AlertDialog? = null

	internal fun showNfcAvailabilityDialog(isBluetoothEnabled: Boolean) {
		// On an emulator no dialog is ever shown, and one still showing is not shown again.
		if (isRunningOnEmulator() || dialog?.isShowing == true) {
			return
		}

		val defaultAdapter = NfcAdapter.getDefaultAdapter(activity)

		// No adapter means the hardware has no NFC. If Bluetooth is on but no settings info was
		// given, no message is set at all.
		if (defaultAdapter == null) {
			val builder = AlertDialog.Builder(activity).setTitle(R.string.nfccheck_nfc_not_supported_title).setNegativeButton(
					R.string.nfccheck_nfc_disabled_cancel_buttontext) { _, _ -> activity.finish() }
					.setOnCancelListener { _ -> activity.finish() }
			if (isBluetoothEnabled) {
				openConnectionSettingsInfo?.let {
					builder.setPositiveButton(it.buttonLabelString) { _, _ -> it.openConnectionSettings.run() }
					builder.setMessage(R.string.nfccheck_nfc_not_supported_message_converter_support)
				}
			} else {
				builder.setMessage(R.string.nfccheck_nfc_not_supported_message)
			}

			dialog = builder.show()

		} else if (!defaultAdapter.isEnabled) {
			val builder = AlertDialog.Builder(activity).setTitle(R.string.nfccheck_nfc_disabled_title).setMessage(
					R.string.nfccheck_nfc_disabled_message).setPositiveButton(R.string.nfccheck_nfc_disabled_enable_buttontext) { _, _ ->
				activity.startActivity(Intent(android.provider.Settings.ACTION_NFC_SETTINGS))
			}.setNegativeButton(R.string.nfccheck_nfc_disabled_cancel_buttontext) { _, _ -> activity.finish() }
					.setOnCancelListener { _ -> activity.finish() }

			if (isBluetoothEnabled) {
				openConnectionSettingsInfo?.let {
					builder.setNeutralButton(it.buttonLabelString) { _, _ -> it.openConnectionSettings.run() }
				}
			}

			dialog = builder.show()
		}
	}

	data class OpenConnectionSettingsInfo(@StringRes val buttonLabelString: Int, val openConnectionSettings: Runnable)

}
