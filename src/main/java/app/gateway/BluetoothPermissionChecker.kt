/*
 * Decides whether Bluetooth can be used, and if not, leads the user through the first missing
 * requirement with a modal dialog. isReadyForBluetooth is a silent check.
 * checkBluetoothRequirements tests the same conditions in a fixed order: adapter enabled,
 * Bluetooth runtime permissions, then, only below Android 12, fine location permission and
 * location services. Each dialog either offers a fix (system settings or a permission request) or
 * runs the caller's fallback runnable on cancel. Nothing here waits for a settings screen or a
 * permission result, so each check reflects the state only at the moment of the call.
 */
package app.gateway

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.evvarix_devices.R
import ch.ergon.android.util.LogManager

class BluetoothPermissionChecker(
    private val context: Context,
    private val locationManager: LocationManager?,
    private val bluetoothAdapter: BluetoothAdapter?
) {
    companion object {
        private val log = LogManager.TagLogger(
            BluetoothPermissionChecker::class.java
        )
        /**
         * Computed once when the class loads. When true, both public checks skip the fine-location
         * and location-service conditions entirely.
         */
        @JvmField
        val isAndroid12OrLater: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    /**
     * Not cancelable, so the user must choose between Bluetooth settings and the fallback.
     * Returning from settings does not re-run any check.
     */
    private fun showBluetoothDisabledDialog(activity: Activity, switchToNfcRunnable: Runnable) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.bluetoothcheck_bluetooth_disabled_title)
            .setMessage(R.string.bluetoothcheck_bluetooth_disabled_message)
            .setPositiveButton(R.string.bluetoothcheck_bluetooth_disabled_enable_buttontext) { _, _ ->
                activity.startActivity(
                    Intent(
                        Settings.ACTION_BLUETOOTH_SETTINGS
                    )
                )
            }
            .setNegativeButton(R.string.bluetoothcheck_bluetooth_disabled_cancel_buttontext) { _, _ ->
                switchToNfcRunnable.run()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Same shape as the Bluetooth dialog, but it opens location source settings. It is reached
     * only below Android 12, when fine location is granted but neither GPS nor network provider is
     * on.
     */
    private fun showLocationDisabledDialog(activity: Activity, switchToNfcRunnable: Runnable) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.location_access_title)
            .setMessage(R.string.location_turned_off_msg)
            .setPositiveButton(R.string.bluetoothcheck_bluetooth_disabled_enable_buttontext) { _, _ ->
                activity.startActivity(
                    Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    )
                )
            }
            .setNegativeButton(R.string.bluetoothcheck_bluetooth_disabled_cancel_buttontext) { _, _ ->
                switchToNfcRunnable.run()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Targets this app's details page through a package URI. If no activity can handle the intent,
     * the failure is logged rather than thrown, so the button then does nothing visible.
     */
    private fun openAppSettings(activity: Activity) {
        val uriCall = Uri.fromParts("package", activity.packageName, null)
        val appSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uriCall)
        try {
            activity.startActivity(appSettings)
        } catch (e: ActivityNotFoundException) {
            log.warn("Failed to start app settings activity: $e")
        }
    }

    /**
     * Adds the neutral button to an existing builder and returns that builder, so both permission
     * dialogs share the same app-settings button.
     */
    private fun addManagePermissionsButton(
        builder: AlertDialog.Builder,
        activity: Activity
    ): AlertDialog.Builder {
        return builder.setNeutralButton(R.string.permission_request_manage_permissions) { _, _ ->
            openAppSettings(
                activity
            )
        }
    }

    /**
     * In practice this is shown only on Android 12 and later, because hasBluetoothPermissions is
     * always true on earlier versions. The positive button asks for both Bluetooth permissions at
     * once.
     */
    private fun showBluetoothPermissionDialog(activity: Activity, switchToNfcRunnable: Runnable) {
        addManagePermissionsButton(
            AlertDialog.Builder(activity)
                .setTitle(R.string.bluetooth_access_title)
                .setMessage(R.string.bluetooth_permission_missing_msg)
                .setPositiveButton(R.string.bluetoothcheck_bluetooth_disabled_enable_buttontext) { _, _ ->
                    requestBluetoothPermissions(
                        activity
                    )
                }
                .setNegativeButton(R.string.bluetoothcheck_bluetooth_disabled_cancel_buttontext) { _, _ ->
                    switchToNfcRunnable.run()
                },
            activity
        )
            .setCancelable(false)
            .show()
    }

    /**
     * Shown only when neither location permission is held. The positive button requests fine and
     * coarse location together.
     */
    private fun showLocationPermissionDialog(activity: Activity, switchToNfcRunnable: Runnable) {
        addManagePermissionsButton(
            AlertDialog.Builder(activity)
                .setTitle(R.string.location_access_title)
                .setMessage(R.string.location_permission_missing_msg)
                .setPositiveButton(R.string.bluetoothcheck_bluetooth_disabled_enable_buttontext) { _, _ ->
                    requestFineLocationPermission(
                        activity
                    )
                }
                .setNegativeButton(R.string.bluetoothcheck_bluetooth_disabled_cancel_buttontext) { _, _ ->
                    switchToNfcRunnable.run()
                },
            activity
        )
            .setCancelable(false)
            .show()
    }

    /**
     * Both permissions must be granted; missing either one makes the result false. Below API 31 it
     * returns true without asking the package manager.
     */
    private fun hasBluetoothPermissions(): Boolean {
        // Permissions are only required on Android 12+
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            true
        } else ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.BLUETOOTH_SCAN
        ) == PackageManager.PERMISSION_GRANTED

    }

    private fun hasCoarseLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasFineLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun isBluetoothEnabled(): Boolean {
        // A null adapter counts as disabled instead of failing.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled
    }

    private fun isLocationEnabled(): Boolean {
        // Either the GPS provider or the network provider is enough. A null manager counts as
        // disabled.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    }

    private fun requestBluetoothPermissions(activity: Activity) {
        // There are no bluetooth permissions before Android 12
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return
        }
        log.debug("requesting permission to access bluetooth")
        // Both permission requests in this class use request code 0, so a result callback can tell
        // them apart only by the permission names returned.
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN),
            0 // request code
        )
    }

    private fun requestFineLocationPermission(activity: Activity) {
        log.debug("requesting permission to access fine location")
        // Coarse is requested alongside fine. If only coarse is granted, hasFineLocationPermission
        // stays false, and the next checkBluetoothRequirements call takes the coarse-only branch.
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            0 // request code
        )
    }

    /**
     * Same conditions as checkBluetoothRequirements, but with no UI. Example: on Android 11 with
     * Bluetooth on and fine location granted but location services off, this returns false. On
     * Android 12 the two location terms are true regardless.
     */
    fun isReadyForBluetooth(): Boolean {
        // permission check and device state check
        return isBluetoothEnabled() && hasBluetoothPermissions() &&
                (isAndroid12OrLater || hasFineLocationPermission()) &&
                (isAndroid12OrLater || isLocationEnabled())
    }

    /**
     * Acts only on the first failing requirement. For example, with Bluetooth off and permissions
     * missing, only the Bluetooth dialog appears, and the permission dialog comes on a later call.
     */
    fun checkBluetoothRequirements(activity: Activity, switchToNfcRunnable: Runnable) {
        if (!isBluetoothEnabled()) {
            log.debug("Bluetooth is disabled on device. Showing dialog.")
            showBluetoothDisabledDialog(activity, switchToNfcRunnable)
        } else if (!hasBluetoothPermissions()) {
            log.debug("App does not have permission to access bluetooth. Showing permission request dialog.")
            showBluetoothPermissionDialog(activity, switchToNfcRunnable)
        } else if (isAndroid12OrLater || hasFineLocationPermission()) {
            // Check if location services are disabled in device settings
            if (!isAndroid12OrLater && !isLocationEnabled()) {
                // Reached only below Android 12, with all permissions in place but no location
                // provider on.
                log.debug("Location services are disabled on device. Showing dialog.")
                showLocationDisabledDialog(activity, switchToNfcRunnable)
            } else {
                log.debug("Not showing any dialog becaus all requirements for using bluetooth converter are met.")
            }
        } else if (hasCoarseLocationPermission()) {
            // No dialog and no fallback runnable here. If fine location is still denied, the next
            // call lands in this branch again.
            log.debug("Requesting ACCESS_FINE_LOCATION permission which is silently granted on this Android version because app already has ACCESS_COARSE_LOCATION permission")
            requestFineLocationPermission(activity)
        } else {
            // Reached only below Android 12 with no location permission at all: explain first,
            // then request both.
            log.debug("App does not have permission to access location. Showing permission request dialog.")
            showLocationPermissionDialog(activity, switchToNfcRunnable)
        }
    }
}
